/*
 * Assigns the image, title and short description views of a kiosk row to a
 * KioskSectionViewHolderItem by id, casting each to its field type. unbind sets the same three
 * fields back to null. The holder's constructor triggers bind through ButterKnife.bind, so all
 * three fields are set before onBindViewHolder runs.
 */
package de.daldazo.servicenative.kiosk;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

// Generated code from Butter Knife. Do not modify!
public class KioskSectionViewHolderItem$$ViewBinder<T extends KioskSectionViewHolderItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.short_description, "field 'mShortDescription'");
    target.mShortDescription = finder.castView(view, R.id.short_description, "field 'mShortDescription'");
  }

  @Override
  public void unbind(T target) {

    target.mImage = null;
    target.mTitle = null;
    target.mShortDescription = null;
  }
}
