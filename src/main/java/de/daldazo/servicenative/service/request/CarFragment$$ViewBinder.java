/*
 * Wires a CarFragment to its layout. bind stores the request-type spinner and the VIN and
 * description fields on the fragment, and routes clicks on "next" to onProceed. unbind nulls the
 * three fields again. Every lookup is required, so a layout missing one of these ids fails at bind
 * time.
 */
package de.daldazo.servicenative.service.request;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class CarFragment$$ViewBinder<T extends de.daldazo.servicenative.service.request.CarFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.serviceRequestType, "field 'mServiceRequestType'");
    target.mServiceRequestType = finder.castView(view, R.id.serviceRequestType, "field 'mServiceRequestType'");
    view = finder.findRequiredView(source, R.id.vin, "field 'mVin'");
    target.mVin = finder.castView(view, R.id.vin, "field 'mVin'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.next, "method 'onProceed'");
    // Rapid repeated taps count once, so a double tap does not call proceed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onProceed();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mServiceRequestType = null;
    target.mVin = null;
    target.mDescription = null;
  }
}
