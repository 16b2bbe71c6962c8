package de.daldazo.servicenative.mycar;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

/**
 * Binds the checked fields of the profile screen into PersonalEditValidation; it sets no listener,
 * so the screen's own focus listeners on the same views stay.
 */
public class PersonalEditValidation$$ViewBinder<T extends PersonalEditValidation> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.email, "field 'mEmailText'");
    target.mEmailText = finder.castView(view, R.id.email, "field 'mEmailText'");
    view = finder.findRequiredView(source, R.id.zip, "field 'mZipText'");
    target.mZipText = finder.castView(view, R.id.zip, "field 'mZipText'");
    view = finder.findRequiredView(source, R.id.mobile, "field 'mMobileText'");
    target.mMobileText = finder.castView(view, R.id.mobile, "field 'mMobileText'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneText'");
    target.mPhoneText = finder.castView(view, R.id.phone, "field 'mPhoneText'");
  }

  @Override public void unbind(T target) {
    target.mEmailText = null;
    target.mZipText = null;
    target.mMobileText = null;
    target.mPhoneText = null;
  }
}
