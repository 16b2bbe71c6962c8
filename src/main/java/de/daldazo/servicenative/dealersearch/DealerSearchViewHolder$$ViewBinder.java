/*
 * Connects a DealerSearchViewHolder to the views of its row layout. bind looks up each required
 * view by id in the source, stores it in the matching holder field (cast where the field is a
 * TextView or CheckBox), and wires five action views to the holder's click methods. unbind sets
 * the same twelve fields back to null. bind has to run before the holder touches any of these
 * fields.
 */
package de.daldazo.servicenative.dealersearch;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class DealerSearchViewHolder$$ViewBinder<T extends de.daldazo.servicenative.dealersearch.DealerSearchViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each pair of calls finds a view by id and then casts
    // it to the field's type; the quoted text names the target field for the library's error
    // message when the view is absent or of the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mNameText'");
    target.mNameText = finder.castView(view, R.id.name, "field 'mNameText'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddressText'");
    target.mAddressText = finder.castView(view, R.id.address, "field 'mAddressText'");
    view = finder.findRequiredView(source, R.id.distance, "field 'mDistanceText'");
    target.mDistanceText = finder.castView(view, R.id.distance, "field 'mDistanceText'");
    view = finder.findRequiredView(source, R.id.street, "field 'mStreetText'");
    target.mStreetText = finder.castView(view, R.id.street, "field 'mStreetText'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneText'");
    target.mPhoneText = finder.castView(view, R.id.phone, "field 'mPhoneText'");
    view = finder.findRequiredView(source, R.id.favorite, "field 'mFavImage'");
    target.mFavImage = finder.castView(view, R.id.favorite, "field 'mFavImage'");
    view = finder.findRequiredView(source, R.id.selected_section, "field 'mSection'");
    // The section and the five action views are plain View fields, so they are stored without a
    // cast.
    target.mSection = view;
    view = finder.findRequiredView(source, R.id.call, "field 'mCall' and method 'onCallClick'");
    target.mCall = view;
    // The listener ignores the clicked view and forwards to the holder's onCallClick. Its
    // debouncing base drops clicks that arrive in quick succession after one has been handled. The
    // email, navi, offers and request views below are wired the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onCallClick();
      }
    });
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail' and method 'onEmailClick'");
    target.mEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onEmailClick();
      }
    });
    view = finder.findRequiredView(source, R.id.navi, "field 'mNavi' and method 'onNaviClick'");
    target.mNavi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onNaviClick();
      }
    });
    view = finder.findRequiredView(source, R.id.offers, "field 'mOffers' and method 'onOffersClick'");
    target.mOffers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onOffersClick();
      }
    });
    view = finder.findRequiredView(source, R.id.request, "field 'mRequest' and method 'onRequestClick'");
    target.mRequest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onRequestClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set, so the holder no longer refers to the row's views. The
    // click listeners set in bind stay on the views themselves.
    target.mNameText = null;
    target.mAddressText = null;
    target.mDistanceText = null;
    target.mStreetText = null;
    target.mPhoneText = null;
    target.mFavImage = null;
    target.mSection = null;
    target.mCall = null;
    target.mEmail = null;
    target.mNavi = null;
    target.mOffers = null;
    target.mRequest = null;
  }
}
