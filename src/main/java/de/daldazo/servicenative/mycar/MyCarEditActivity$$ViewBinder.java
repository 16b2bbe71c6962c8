/*
 * Attaches MyCarEditActivity's layout views to its fields and click methods through ButterKnife.
 * bind first lets the BaseActivity binder attach the base views. It then looks up each view id in
 * source and casts it to the field's declared type; fields typed as plain View take the view as
 * found. Where a method is named, it also installs a click listener that calls that method on the
 * target. unbind clears every field that bind set.
 */
package de.daldazo.servicenative.mycar;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

/**
 * T is bounded by MyCarEditActivity so the binder can write the activity's package-visible fields
 * and call its click methods directly; those members therefore cannot be private.
 */
public class MyCarEditActivity$$ViewBinder<T extends MyCarEditActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * The layout must already be set on the target, because findRequiredView raises an error, and
   * does not return null, when an id is not found. The quoted description names the field or
   * method in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so views bound by BaseActivity exist before this class adds its
    // own.
    super.bind(finder, target, source);

    View view;
    // mTopBg and mFavoriteSection are declared as View, so no cast is needed and the found view is
    // stored as is.
    view = finder.findRequiredView(source, R.id.top_bg, "field 'mTopBg'");
    target.mTopBg = view;
    view = finder.findRequiredView(source, R.id.name, "field 'mNameText'");
    target.mNameText = finder.castView(view, R.id.name, "field 'mNameText'");
    view = finder.findRequiredView(source, R.id.licencePlate, "field 'mPlateText'");
    target.mPlateText = finder.castView(view, R.id.licencePlate, "field 'mPlateText'");
    view = finder.findRequiredView(source, R.id.vin, "field 'mVinText'");
    target.mVinText = finder.castView(view, R.id.vin, "field 'mVinText'");
    // One view serves both a field and a click method, so the description names both and the
    // listener below goes on the same view.
    view = finder.findRequiredView(source, R.id.regdate, "field 'mRegDateText' and method 'onRegDateClick'");
    target.mRegDateText = finder.castView(view, R.id.regdate, "field 'mRegDateText'");
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a quick double tap opens one date dialog, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onRegDateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.nextAU, "field 'mInspectionText' and method 'onInspectionClick'");
    target.mInspectionText = finder.castView(view, R.id.nextAU, "field 'mInspectionText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onInspectionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.mileage, "field 'mMileageText'");
    target.mMileageText = finder.castView(view, R.id.mileage, "field 'mMileageText'");
    view = finder.findRequiredView(source, R.id.commercial, "field 'mTypeOfUseText' and method 'onCommercialClick'");
    target.mTypeOfUseText = finder.castView(view, R.id.commercial, "field 'mTypeOfUseText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCommercialClick();
      }
    });
    view = finder.findRequiredView(source, R.id.insurance, "field 'mInsuranceText'");
    target.mInsuranceText = finder.castView(view, R.id.insurance, "field 'mInsuranceText'");
    view = finder.findRequiredView(source, R.id.insurancePolicyNumber, "field 'mInsurancePolicyNumberText'");
    target.mInsurancePolicyNumberText = finder.castView(view, R.id.insurancePolicyNumber, "field 'mInsurancePolicyNumberText'");
    view = finder.findRequiredView(source, R.id.model, "field 'mModelText'");
    target.mModelText = finder.castView(view, R.id.model, "field 'mModelText'");
    view = finder.findRequiredView(source, R.id.addFavorite, "field 'mAddFavBox'");
    target.mAddFavBox = finder.castView(view, R.id.addFavorite, "field 'mAddFavBox'");
    view = finder.findRequiredView(source, R.id.car_photo, "field 'mPhotoView' and method 'onPhotoClick'");
    target.mPhotoView = finder.castView(view, R.id.car_photo, "field 'mPhotoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPhotoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.nextUVV, "field 'mAccidentInspectionText' and method 'onPreventionClick'");
    target.mAccidentInspectionText = finder.castView(view, R.id.nextUVV, "field 'mAccidentInspectionText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPreventionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.favorite_section, "field 'mFavoriteSection'");
    target.mFavoriteSection = view;
    view = finder.findRequiredView(source, R.id.vin_button, "field 'mVinButton' and method 'onVinButtonClick'");
    target.mVinButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onVinButtonClick();
      }
    });
    // editButton has only a click method and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.editButton, "method 'onEditButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onEditButtonClick();
      }
    });
  }

  /**
   * Nulling the fields after the base unbind means the activity holds no references to its views
   * once it is torn down.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mTopBg = null;
    target.mNameText = null;
    target.mPlateText = null;
    target.mVinText = null;
    target.mRegDateText = null;
    target.mInspectionText = null;
    target.mMileageText = null;
    target.mTypeOfUseText = null;
    target.mInsuranceText = null;
    target.mInsurancePolicyNumberText = null;
    target.mModelText = null;
    target.mAddFavBox = null;
    target.mPhotoView = null;
    target.mAccidentInspectionText = null;
    target.mFavoriteSection = null;
    target.mVinButton = null;
  }
}
