/*
 * Wires MultiLogbookFragment to its views. bind assigns the required km text view and attaches a
 * debouncing click listener to the to_logbook view that calls onToLogbookClick; unbind clears only
 * the text field.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class MultiLogbookFragment$$ViewBinder<T extends MultiLogbookFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.km, "field 'mKm'");
    target.mKm = finder.<TextView>castView(view, R.id.km, "field 'mKm'");
    view = finder.findRequiredView(source, R.id.to_logbook, "method 'onToLogbookClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToLogbookClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mKm = null;
  }
}
