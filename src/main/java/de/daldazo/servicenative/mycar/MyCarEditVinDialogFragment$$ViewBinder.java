/*
 * Binds the VIN dialog's views by id onto the fragment's fields and clears them again in unbind.
 * findRequiredView fails when a view is missing, and castView converts each view to its field's
 * type; the progress view stays a plain View.
 */
package de.daldazo.servicenative.mycar;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

public class MyCarEditVinDialogFragment$$ViewBinder<T extends de.daldazo.servicenative.mycar.MyCarEditVinDialogFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vin, "field 'mVinText'");
    target.mVinText = finder.castView(view, R.id.vin, "field 'mVinText'");
    view = finder.findRequiredView(source, R.id.error, "field 'mErrorText'");
    target.mErrorText = finder.castView(view, R.id.error, "field 'mErrorText'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = view;
  }

  @Override public void unbind(T target) {
    target.mVinText = null;
    target.mErrorText = null;
    target.mProgress = null;
  }
}
