/*
 * Binds DieselNewsActivity's recycler_view and empty views into mRecyclerView and mEmptyView after
 * the base binder has run, and clears both after the base unbind. A missing id makes
 * findRequiredView fail instead of leaving a field null.
 */
package de.daldazo.servicenative.dieselcare;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class DieselNewsActivity$$ViewBinder<T extends DieselNewsActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
