/*
 * Wires LogbookStopActivity's views once the base binder has run. It stores the mileage field,
 * view pager and indicator in the target's fields, and forwards every text change of the mileage
 * field to onKmChanged. Clicks on the dismiss and save views go to onDismissClick and onSaveClick
 * through debouncing listeners. unbind clears the three fields, while the text watcher and click
 * listeners stay on their views.
 */
package de.daldazo.servicenative.logbook;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.daldazo.servicenative.BaseActivity$$ViewBinder;
import de.daldazo.servicenative.R;

public class LogbookStopActivity$$ViewBinder<T extends LogbookStopActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.mileage, "field 'mMileage' and method 'onKmChanged'");
        target.mMileage = finder.castView(view, R.id.mileage, "field 'mMileage'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // castParam casts the CharSequence to Editable, which onKmChanged may rewrite in
                // place. Such a rewrite fires this watcher again with the new text.
                target.onKmChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "onKmChanged", 0));
            }

            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override public void afterTextChanged(Editable p0) {
            }
        });
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
        target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
        view = finder.findRequiredView(source, R.id.dismiss, "method 'onDismissClick'");
        // Debouncing drops rapid repeated clicks so a double tap does not dismiss twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onDismissClick();
            }
        });
        view = finder.findRequiredView(source, R.id.save, "method 'onSaveClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onSaveClick();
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
