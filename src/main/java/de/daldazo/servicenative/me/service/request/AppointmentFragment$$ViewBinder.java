/*
 * Wires the Middle East appointment fragment's two spinners after the base binder has bound its
 * own views, and forwards each country selection to the fragment by position. Unbinding clears
 * both references, so the fragment keeps no views once its layout is gone.
 */
package de.daldazo.servicenative.me.service.request;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import de.daldazo.servicenative.R;

public class AppointmentFragment$$ViewBinder<T extends AppointmentFragment> extends de.daldazo.servicenative.service.request.AppointmentFragment$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // findRequiredView fails when the country spinner is absent from the layout, so the
        // listener below is always attached to a real view.
        view = finder.findRequiredView(source, R.id.serviceRequestCountry, "field 'mMarketSpinner' and method 'onCountrySelected'");
        target.mMarketSpinner = finder.castView(view, R.id.serviceRequestCountry, "field 'mMarketSpinner'");
        ((AdapterView<?>) view).setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(
                    AdapterView<?> p0,
                    View p1,
                    int p2,
                    long p3
                ) {
                    // Only the position is passed on, and the fragment uses it as an index into
                    // its market array.
                    target.onCountrySelected(p2);
                }

                @Override public void onNothingSelected(
                    AdapterView<?> p0
                ) {
                }
            });
        view = finder.findRequiredView(source, R.id.serviceRequestDealerSpinner, "field 'mDealerSpinner'");
        target.mDealerSpinner = finder.castView(view, R.id.serviceRequestDealerSpinner, "field 'mDealerSpinner'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);
        target.mMarketSpinner = null;
        target.mDealerSpinner = null;
    }
}
