/*
 * Connects a KioskSingleSectionActivity to its layout. After the parent binder runs, bind stores
 * the recycler view and the empty view, both looked up as required ids. unbind clears both fields
 * after the parent's cleanup.
 */
package de.daldazo.servicenative.kiosk;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class KioskSingleSectionActivity$$ViewBinder<T extends de.daldazo.servicenative.kiosk.KioskSingleSectionActivity>
    extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    // Stored without a cast because the field is a plain View.
    target.mEmptyView = view;
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
