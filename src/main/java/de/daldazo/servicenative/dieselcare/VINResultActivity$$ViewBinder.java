/*
 * Connects the activity's fields to views in its inflated layout by resource id, and wires three
 * of those views to click handlers on the activity. bind runs the base binder first, then for each
 * field looks up the view, casts it to the field's type and stores it. unbind clears the same
 * fields after the base unbind. The field list in both methods has to match the activity's bound
 * fields one for one.
 */
package de.daldazo.servicenative.dieselcare;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class VINResultActivity$$ViewBinder<T extends de.daldazo.servicenative.dieselcare.VINResultActivity> extends de.daldazo.servicenative.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder fills the fields inherited from BaseActivity before this activity's own
    // fields are set, so both layers end up bound from the same source.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // source, so every listed id must exist in the layout. castView fails in the same way when the
    // view is not of the field's declared type.
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, de.daldazo.servicenative.R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.car_specs, "field 'mCarSpecs'");
    target.mCarSpecs = finder.castView(view, de.daldazo.servicenative.R.id.car_specs, "field 'mCarSpecs'");
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.top_header, "field 'mTopHeader'");
    target.mTopHeader = finder.castView(view, de.daldazo.servicenative.R.id.top_header, "field 'mTopHeader'");
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.top_text, "field 'mTopText'");
    target.mTopText = finder.castView(view, de.daldazo.servicenative.R.id.top_text, "field 'mTopText'");
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.signature, "field 'mSignatureText'");
    target.mSignatureText = finder.castView(view, de.daldazo.servicenative.R.id.signature, "field 'mSignatureText'");
    // The quoted description names both the field and the click method, so a missing view reports
    // both of its uses.
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.appointment_button, "field 'mAppointmentButton' and method 'onAppointClick'");
    target.mAppointmentButton = finder.castView(view, de.daldazo.servicenative.R.id.appointment_button, "field 'mAppointmentButton'");
    // Butter Knife's debouncing listener ignores taps that follow too closely on a previous one,
    // so a fast double tap reaches the activity method once. The clicked view argument is not
    // used.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // The activity method is called on the bound target, which is why onAppointClick,
        // onFAQClick and onPlayClick may be package-private but not private.
        target.onAppointClick();
      }
    });
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.bottom_header, "field 'mBottomHeader'");
    target.mBottomHeader = finder.castView(view, de.daldazo.servicenative.R.id.bottom_header, "field 'mBottomHeader'");
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.bottom_text, "field 'mBottomText'");
    target.mBottomText = finder.castView(view, de.daldazo.servicenative.R.id.bottom_text, "field 'mBottomText'");
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.faq_button, "field 'mFAQButton' and method 'onFAQClick'");
    target.mFAQButton = finder.castView(view, de.daldazo.servicenative.R.id.faq_button, "field 'mFAQButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onFAQClick();
      }
    });
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.video, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, de.daldazo.servicenative.R.id.video, "field 'mVideoView'");
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.thumb, "field 'mThumbView'");
    target.mThumbView = finder.castView(view, de.daldazo.servicenative.R.id.thumb, "field 'mThumbView'");
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.play, "field 'mPlayView' and method 'onPlayClick'");
    target.mPlayView = finder.castView(view, de.daldazo.servicenative.R.id.play, "field 'mPlayView'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onPlayClick();
      }
    });
    // mVideoLayout is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, de.daldazo.servicenative.R.id.video_layout, "field 'mVideoLayout'");
    target.mVideoLayout = view;
  }

  /**
   * Nulling each field drops the references to the old layout's views. Any later access then fails
   * with a NullPointerException instead of silently touching detached views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mImage = null;
    target.mCarSpecs = null;
    target.mTopHeader = null;
    target.mTopText = null;
    target.mSignatureText = null;
    target.mAppointmentButton = null;
    target.mBottomHeader = null;
    target.mBottomText = null;
    target.mFAQButton = null;
    target.mVideoView = null;
    target.mThumbView = null;
    target.mPlayView = null;
    target.mVideoLayout = null;
  }
}
