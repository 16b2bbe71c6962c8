/*
 * Binds the dealer search screen's views to the activity's fields by resource id, after the base
 * binder has bound its own views. It also wires two debounced click listeners that call the
 * activity's favourite and call handlers. Each required lookup fails when its view is missing, and
 * the string passed with it names the field or method for that error. unbind clears the same seven
 * fields.
 */
package de.daldazo.servicenative.dealersearch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class DealerSearchActivity$$ViewBinder<T extends DealerSearchActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base class binds its fields first, so the views it owns are set before this screen's
    // views.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.dealerLoading, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.dealerContent, "field 'mMapListView'");
    target.mMapListView = finder.castView(view, R.id.dealerContent, "field 'mMapListView'");
    view = finder.findRequiredView(source, R.id.name, "field 'mDealerName'");
    target.mDealerName = finder.castView(view, R.id.name, "field 'mDealerName'");
    view = finder.findRequiredView(source, R.id.street, "field 'mDealerStreet'");
    target.mDealerStreet = finder.castView(view, R.id.street, "field 'mDealerStreet'");
    view = finder.findRequiredView(source, R.id.address, "field 'mDealerAddress'");
    target.mDealerAddress = finder.castView(view, R.id.address, "field 'mDealerAddress'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mDealerPhone'");
    target.mDealerPhone = finder.castView(view, R.id.phone, "field 'mDealerPhone'");
    // The favourite view is both stored in a field and given a click listener, so its lookup
    // description names both.
    view = finder.findRequiredView(source, R.id.favorite, "field 'mDealerFavorite' and method 'onFavoriteClick'");
    target.mDealerFavorite = finder.castView(view, R.id.favorite, "field 'mDealerFavorite'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFavoriteClick();
        }
      });
    // The call button is only given a listener, not kept in a field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.call_map, "method 'onCallMapClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCallMapClick();
        }
      });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing the fields lets the views be released once the activity no longer uses them.
    target.mLoading = null;
    target.mMapListView = null;
    target.mDealerName = null;
    target.mDealerStreet = null;
    target.mDealerAddress = null;
    target.mDealerPhone = null;
    target.mDealerFavorite = null;
  }
}
