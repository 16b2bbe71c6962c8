/*
 * Connects a KioskPageSliderActivity to its slider layout. After the base class binding runs, bind
 * finds the pager and the page indicator by id, casts them to the field types and assigns them.
 * unbind first calls the base unbind and then clears the same two fields.
 */
package de.daldazo.servicenative.kiosk;

import android.view.View;

import butterknife.ButterKnife;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

// Generated code from Butter Knife. Do not modify!
public class KioskPageSliderActivity$$ViewBinder<T extends KioskPageSliderActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, so
    // both ids must stay in the layout.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mViewPager = null;
    target.mIndicator = null;
  }
}
