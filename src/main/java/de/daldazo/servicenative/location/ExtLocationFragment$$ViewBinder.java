/*
 * Binds the views of the target's inflated layout to its fields, and later clears them. bind looks
 * up each required view by id in source and stores it in the matching field; unbind nulls the same
 * four fields.
 */
package de.daldazo.servicenative.location;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

public class ExtLocationFragment$$ViewBinder<T extends de.daldazo.servicenative.location.ExtLocationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.location_popup, "field 'mLocationPopup'");
    target.mLocationPopup = view;
    view = finder.findRequiredView(source, R.id.location_spot, "field 'mLocationSpot'");
    target.mLocationSpot = view;
    view = finder.findRequiredView(source, R.id.touch_wrapper, "field 'mTouchWrapper'");
    target.mTouchWrapper = view;
    view = finder.findRequiredView(source, R.id.location_address, "field 'mLocationAddress'");
    // Only this field needs castView, because it is typed TextView rather than View.
    target.mLocationAddress = finder.castView(view, R.id.location_address, "field 'mLocationAddress'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the target's references to the views.
    target.mLocationPopup = null;
    target.mLocationSpot = null;
    target.mTouchWrapper = null;
    target.mLocationAddress = null;
  }
}
