/*
 * Connects VINTestActivity's views to its fields and handlers. bind runs the superclass binder
 * first, looks up each required view by id and stores four of them in the target's fields. It then
 * attaches listeners that pass text changes, clicks and spinner selections on to the target's
 * methods. unbind also calls the superclass first, then clears the same four fields. Every lookup
 * goes through findRequiredView, so bind fails if the layout lacks any of these ids.
 */
package de.daldazo.servicenative.dieselcare;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import de.daldazo.servicenative.R;

public class VINTestActivity$$ViewBinder<T extends de.daldazo.servicenative.dieselcare.VINTestActivity> extends de.daldazo.servicenative.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The description string names the field and method tied to this view. It appears in the error
    // message when the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.vin, "field 'mVinText' and method 'onVinTextChanged'");
    target.mVinText = finder.castView(view, R.id.vin, "field 'mVinText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged passes anything on, and it sends just the new text. The start, before
      // and count arguments are dropped.
      @Override public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3) {
        target.onVinTextChanged(p0
        );
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.vin_test_button, "field 'mTestButton' and method 'onTestButtonClick'");
    target.mTestButton = finder.castView(view, R.id.vin_test_button, "field 'mTestButton'");
    // DebouncingOnClickListener drops clicks that follow each other in quick succession, so a
    // double tap calls onTestButtonClick only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTestButtonClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.vin_test_autos, "field 'mAutos' and method 'onAutoSelection'");
    target.mAutos = finder.castView(view, R.id.vin_test_autos, "field 'mAutos'");
    ((android.widget.AdapterView<?>) view).setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
      // The position and id are not passed on; onAutoSelection reads the spinner's current item
      // itself.
      @Override public void onItemSelected(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3) {
        target.onAutoSelection(
        );
      }

      @Override public void onNothingSelected(android.widget.AdapterView<?> p0) {
      }
    });
    // This view and the three buttons below get only click handlers and no field.
    view = finder.findRequiredView(source, R.id.vin_test_help_text_view, "method 'onHelpTextViewClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHelpTextViewClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.faq_button, "method 'onFAQButtonClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFAQButtonClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.news_button, "method 'onNewsButtonClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNewsButtonClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.contact_button, "method 'onContactButtonClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onContactButtonClick(
          );
        }
      });
  }

  /**
   * Only the four bound fields are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mVinText = null;
    target.mMessage = null;
    target.mTestButton = null;
    target.mAutos = null;
  }
}
