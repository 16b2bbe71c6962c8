/*
 * Connects the check and skip views of a DieselCarePopupFragment dialog to its onCheckClick and
 * onSkipClick methods through debouncing click listeners. findRequiredView fails when either id is
 * absent from the source. unbind has nothing to clear because no fields are stored.
 */
package de.daldazo.servicenative.dieselcare;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class DieselCarePopupFragment$$ViewBinder<T extends DieselCarePopupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.check, "method 'onCheckClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckClick();
      }
    });
    view = finder.findRequiredView(source, R.id.skip, "method 'onSkipClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSkipClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
