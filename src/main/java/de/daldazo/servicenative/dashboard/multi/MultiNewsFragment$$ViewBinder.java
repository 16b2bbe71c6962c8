/*
 * Binds MultiNewsFragment's title and text fields to the required views with the matching ids, and
 * clears both on unbind; a missing or mistyped view raises an error naming the field.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

public class MultiNewsFragment$$ViewBinder<T extends MultiNewsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.<TextView>castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.<TextView>castView(view, R.id.text, "field 'mText'");
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mText = null;
  }
}
