/*
 * Binds a UserFragment's contact form. bind stores the title spinner and seven text fields on the
 * fragment, three of them for the parts of the phone number, and sends clicks on "submit" to
 * onSubmit. unbind clears those eight fields.
 */
package de.daldazo.servicenative.service.request;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class UserFragment$$ViewBinder<T extends de.daldazo.servicenative.service.request.UserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted text in the error, and castView
    // then checks that the view's type matches the field.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleSpinner'");
    target.mTitleSpinner = finder.castView(view, R.id.title, "field 'mTitleSpinner'");
    view = finder.findRequiredView(source, R.id.firstName, "field 'mFirstName'");
    target.mFirstName = finder.castView(view, R.id.firstName, "field 'mFirstName'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'mLastName'");
    target.mLastName = finder.castView(view, R.id.lastName, "field 'mLastName'");
    view = finder.findRequiredView(source, R.id.mobile1, "field 'mMobile1'");
    target.mMobile1 = finder.castView(view, R.id.mobile1, "field 'mMobile1'");
    view = finder.findRequiredView(source, R.id.mobile2, "field 'mMobile2'");
    target.mMobile2 = finder.castView(view, R.id.mobile2, "field 'mMobile2'");
    view = finder.findRequiredView(source, R.id.mobile3, "field 'mMobile3'");
    target.mMobile3 = finder.castView(view, R.id.mobile3, "field 'mMobile3'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    // Submit gets a listener but no field. The debouncing listener lets only the first of several
    // rapid taps call onSubmit.
    view = finder.findRequiredView(source, R.id.submit, "method 'onSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSubmit();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Once this has run, the fragment's eight fields read null until the next bind.
    target.mTitleSpinner = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mMobile1 = null;
    target.mMobile2 = null;
    target.mMobile3 = null;
    target.mEmail = null;
    target.mCity = null;
  }
}
