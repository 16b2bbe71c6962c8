/*
 * Binds DefaultFragment's view fields from a view hierarchy and clears them again. bind looks up
 * the view pager, page indicator and parallax scroll view by id, casts each to its field's type
 * and assigns it, and unbind sets all three fields to null.
 */
package de.daldazo.servicenative.dashboard.multi;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import de.daldazo.servicenative.R;

public class DefaultFragment$$ViewBinder<T extends DefaultFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required; the quoted description names the field in the error raised when the
    // id is absent or the view has another type.
    view = finder.findRequiredView(source, R.id.multi_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.multi_viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.multi_indicator, "field 'mIndicator'");
    target.mIndicator = finder.<CirclePageIndicator>castView(view, R.id.multi_indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.parallax_scrollview, "field 'parallaxScrollview'");
    target.parallaxScrollview = finder.<HorizontalScrollView>castView(view, R.id.parallax_scrollview, "field 'parallaxScrollview'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mIndicator = null;
    target.parallaxScrollview = null;
  }
}
