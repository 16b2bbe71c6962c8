/*
 * Wires LogbookStartActivity's views once the base binder has run. It finds the mileage field,
 * view pager and page indicator by id and stores them in the target's fields. It also routes
 * clicks on the start view to onStartClick through a debouncing listener. unbind clears those
 * three fields after the base unbind, but the click listener stays on its view.
 */
package de.daldazo.servicenative.logbook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class LogbookStartActivity$$ViewBinder<T extends LogbookStartActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails when the id is absent; the description string names the field in
        // that error.
        view = finder.findRequiredView(source, R.id.mileage, "field 'mMileage'");
        target.mMileage = finder.castView(view, R.id.mileage, "field 'mMileage'");
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
        target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
        view = finder.findRequiredView(source, R.id.start, "method 'onStartClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onStartClick();
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.mMileage = null;
        target.mViewPager = null;
        target.mIndicator = null;
    }
}
