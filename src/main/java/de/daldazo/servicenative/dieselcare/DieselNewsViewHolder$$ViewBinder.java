/*
 * Looks up the date, header and text views in a DieselNewsViewHolder's item view and stores them,
 * cast to TextView, in mDate, mHeader and mText. unbind sets the three back to null. It has no
 * base binder to call first.
 */
package de.daldazo.servicenative.dieselcare;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

public class DieselNewsViewHolder$$ViewBinder<T extends DieselNewsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.castView(view, R.id.text, "field 'mText'");
  }

  @Override public void unbind(T target) {
    target.mDate = null;
    target.mHeader = null;
    target.mText = null;
  }
}
