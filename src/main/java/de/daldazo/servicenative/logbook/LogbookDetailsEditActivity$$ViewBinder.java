/*
 * Binds the logbook edit screen's view pager, page indicator, date label and time label from a
 * layout source onto the activity's fields, after the base binder has bound its own. It clears
 * those fields again on unbind. Both labels forward clicks to the same onDateClick handler.
 */
package de.daldazo.servicenative.logbook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class LogbookDetailsEditActivity$$ViewBinder<T extends LogbookDetailsEditActivity>
        extends BaseActivity$$ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        super.bind(finder, target, source);
        View view;
        // findRequiredView throws when the id is absent from the source, and the description
        // string names the field in that error.
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
        target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
        view = finder.findRequiredView(source, R.id.date, "field 'mDateText' and method 'onDateClick'");
        target.mDateText = finder.castView(view, R.id.date, "field 'mDateText'");
        // DebouncingOnClickListener ignores clicks that arrive too close together, so a quick
        // double tap opens only one picker.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View p0)
            {
                target.onDateClick();
            }
        });
        // The time label shares onDateClick with the date label, so both open one combined date
        // and time picker.
        view = finder.findRequiredView(source, R.id.time, "field 'mTimeText' and method 'onDateClick'");
        target.mTimeText = finder.castView(view, R.id.time, "field 'mTimeText'");
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View p0)
            {
                target.onDateClick();
            }
        });
    }


    @Override
    public void unbind(T target)
    {
        // The base fields are cleared first, then these four, so the activity keeps no references
        // to views after unbind.
        super.unbind(target);
        target.mViewPager = null;
        target.mIndicator = null;
        target.mDateText = null;
        target.mTimeText = null;
    }
}
