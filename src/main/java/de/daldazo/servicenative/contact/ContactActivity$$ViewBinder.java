/*
 * Binds the contact screen's views in source to the target activity's fields and attaches click
 * handlers that call its methods. unbind clears those same fields.
 */
package de.daldazo.servicenative.contact;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.R;

public class ContactActivity$$ViewBinder<T extends de.daldazo.servicenative.contact.ContactActivity> extends de.daldazo.servicenative.BaseActivity$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder handles the fields inherited from BaseActivity first.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent. The text names the field and method for that
    // failure's message.
    view = finder.findRequiredView(source, R.id.call, "field 'mSectionCall' and method 'onCallClick'");
    target.mSectionCall = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling the activity method.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCallClick();
        }
      });
    view = finder.findRequiredView(source, R.id.mail, "field 'mMail' and method 'onMailClick'");
    target.mMail = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMailClick();
        }
      });
    view = finder.findRequiredView(source, R.id.favorite_section, "field 'mSectionFavorite'");
    target.mSectionFavorite = view;
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    // castView checks the view against the field's type and reuses the same description in its
    // error.
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.castView(view, R.id.text, "field 'mText'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    // The dealer search view only gets a click handler; no field keeps it.
    view = finder.findRequiredView(source, R.id.dealersearch, "method 'onDealerSearchClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDealerSearchClick();
        }
      });
  }

  /**
   * Nulls each field bound above so the activity stops holding the views; the click listeners stay
   * on the views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mSectionCall = null;
    target.mMail = null;
    target.mSectionFavorite = null;
    target.mHeader = null;
    target.mText = null;
    target.mImage = null;
  }
}
