/*
 * Connects a KioskSectionsActivity to its layout. bind first lets the parent binder fill its own
 * fields, then looks up the pager, the title indicator and the empty view by id and stores them on
 * the target. unbind clears the same fields after the parent does, so the activity keeps no view
 * references.
 */
package de.daldazo.servicenative.kiosk;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class KioskSectionsActivity$$ViewBinder<T extends de.daldazo.servicenative.kiosk.KioskSectionsActivity>
    extends BaseActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // A required lookup: if the layout lacks this id, binding fails instead of leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.kiosk_view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.kiosk_view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    // The field is a plain View, so no cast is needed.
    target.mEmptyView = view;
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mViewPager = null;
    target.mIndicator = null;
    target.mEmptyView = null;
  }
}
