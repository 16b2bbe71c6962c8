/*
 * Binds the car list view of MyCarListActivity onto its field and clears it on unbind, leaving all
 * other fields to the base activity's binder.
 */
package de.daldazo.servicenative.mycar;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class MyCarListActivity$$ViewBinder<T extends de.daldazo.servicenative.mycar.MyCarListActivity>
    extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first so inherited fields are bound before mListView.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mListView = null;
  }
}
