/*
 * Binds the profile-editing activity's views and event handlers to its fields and methods through
 * ButterKnife. bind first lets the base binder do its part, then looks up each view by id, casts
 * it to the field's type and stores it on the target. Eight input views also get a focus listener
 * that forwards the new focus state to target.onFocusChange. The photo view and the edit button
 * get click listeners. unbind reverses only the field assignments.
 */
package de.daldazo.servicenative.mycar;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class PersonalEditActivity$$ViewBinder<T extends PersonalEditActivity> extends BaseActivity$$ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error naming the quoted field or method if the layout
   * has no view with that id. So every listed id must exist in the content view that is already
   * set on the target.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // castView converts the found view to the declared field type. Here that is Spinner, so the
    // salutation view must be a Spinner or a subclass.
    view = finder.findRequiredView(source, R.id.salutation, "field 'mSalutationSpinner'");
    target.mSalutationSpinner = finder.castView(view, R.id.salutation, "field 'mSalutationSpinner'");
    view = finder.findRequiredView(source, R.id.firstName, "field 'mFirstNameText'");
    target.mFirstNameText = finder.castView(view, R.id.firstName, "field 'mFirstNameText'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameText' and method 'onFocusChange'");
    target.nameText = finder.castView(view, R.id.name, "field 'nameText'");
    // The listener drops the view argument and passes only the focus flag. The activity therefore
    // cannot tell which of the eight views changed, and saves the whole record.
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.street, "field 'streetText' and method 'onFocusChange'");
    target.streetText = finder.castView(view, R.id.street, "field 'streetText'");
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.zip, "field 'zipText' and method 'onFocusChange'");
    target.zipText = finder.castView(view, R.id.zip, "field 'zipText'");
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.city, "field 'cityText' and method 'onFocusChange'");
    target.cityText = finder.castView(view, R.id.city, "field 'cityText'");
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.phone, "field 'phoneText' and method 'onFocusChange'");
    target.phoneText = finder.castView(view, R.id.phone, "field 'phoneText'");
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile, "field 'mobileText' and method 'onFocusChange'");
    target.mobileText = finder.castView(view, R.id.mobile, "field 'mobileText'");
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.email, "field 'emailText' and method 'onFocusChange'");
    target.emailText = finder.castView(view, R.id.email, "field 'emailText'");
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    // The checkbox is in the same focus group as the text fields, so losing focus on it also
    // triggers a save.
    view = finder.findRequiredView(source, R.id.deaf, "field 'deafButton' and method 'onFocusChange'");
    target.deafButton = finder.castView(view, R.id.deaf, "field 'deafButton'");
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.personal_photo, "field 'mPhotoView' and method 'onPhotoClick'");
    target.mPhotoView = finder.castView(view, R.id.personal_photo, "field 'mPhotoView'");
    // ButterKnife's debouncing listener swallows a second click that arrives before the first has
    // been handled. A quick double tap opens the viewer once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPhotoClick();
        }
      });
    // No field is assigned here; the edit button is only looked up to attach its click handler.
    view = finder.findRequiredView(source, R.id.editButton, "method 'onEditButtonClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEditButtonClick();
        }
      });
  }

  /**
   * Runs the base unbind first, then nulls every field assigned in bind. The listeners set on the
   * views are left attached.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mSalutationSpinner = null;
    target.mFirstNameText = null;
    target.nameText = null;
    target.streetText = null;
    target.zipText = null;
    target.cityText = null;
    target.phoneText = null;
    target.mobileText = null;
    target.emailText = null;
    target.deafButton = null;
    target.mPhotoView = null;
  }
}
