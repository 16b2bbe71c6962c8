/*
 * Binds MultiParkingFragment's views. The time TextView goes into mTimerText, and to_parking
 * clicks go to onToParkingClick. unbind clears the field so the fragment keeps no stale view.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class MultiParkingFragment$$ViewBinder<T extends MultiParkingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.time, "field 'mTimerText'");
    target.mTimerText = finder.castView(view, R.id.time, "field 'mTimerText'");
    view = finder.findRequiredView(source, R.id.to_parking, "method 'onToParkingClick'");
    // The debouncing listener ignores clicks that arrive right after one was handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToParkingClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTimerText = null;
  }
}
