/*
 * Lets the user pick a market and then a dealer of that market for a service request, from a list
 * bundled as a JSON asset. onCreate loads the markets, and onViewCreated fills the market spinner
 * and the first market's dealers. Each country selection then rebuilds the dealer spinner. Spinner
 * positions index straight into the loaded arrays, so getResult, getEmails and getEmailBCCs read
 * the chosen dealer's name and addresses from them.
 */
package de.daldazo.servicenative.me.service.request;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.google.gson.Gson;

import de.daldazo.servicenative.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class AppointmentFragment extends de.daldazo.servicenative.service.request.AppointmentFragment {

    /**
     * Key under which getResult stores the chosen dealer's shown name.
     */
    public static final String EXTRA_KEY_LOCATION = "location";

    @Bind(R.id.serviceRequestCountry) Spinner mMarketSpinner;
    @Bind(R.id.serviceRequestDealerSpinner) Spinner mDealerSpinner;

    /**
     * Market order here matches the order of names in the market spinner, so a spinner position is
     * an index into this array.
     */
    private Market[] mMarkets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStreamReader reader = new InputStreamReader(getActivity().getAssets().open("service_request_data.json"))) {
            // Markets load once per fragment from the bundled asset. Gson fills Data, Market and
            // Dealer by field name. The reader closes the asset again.
            mMarkets = new Gson().fromJson(reader, Data.class).markets;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Arabic names are shown only when the default locale's language code is "ar". Every other
        // language gets the plain name.
        final String language = Locale.getDefault().getLanguage();

        String[] markets = new String[mMarkets.length];
        for (int i = 0; i < mMarkets.length; i++) {
            markets[i] = "ar".equals(language) ? mMarkets[i].marketAR : mMarkets[i].market;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_shown_item, markets);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mMarketSpinner.setAdapter(adapter);

        // The dealer spinner starts with the first market's dealers, which needs at least one
        // market in the asset.
        setupDealerSpinner(mMarkets[0]);
    }

    private void setupDealerSpinner(Market market) {
        final String language = Locale.getDefault().getLanguage();

        String[] dealers = new String[market.dealers.length];
        for (int i = 0; i < market.dealers.length; i++) {
            dealers[i] = "ar".equals(language) ? market.dealers[i].dealerAR : market.dealers[i].dealer;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_shown_item, dealers);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mDealerSpinner.setAdapter(adapter);
    }

    @SuppressWarnings("unused")
    @OnItemSelected(R.id.serviceRequestCountry) public void onCountrySelected(int position) {
        setupDealerSpinner(mMarkets[position]);
    }

    @Override
    public Bundle getResult() {
        Bundle result = super.getResult();
        // The stored location is the displayed text, so in Arabic locales it is the dealerAR name.
        result.putString(EXTRA_KEY_LOCATION, mDealerSpinner.getSelectedItem().toString());
        return result;
    }

    @Override
    public String[] getEmails() {
        int marketIdx = mMarketSpinner.getSelectedItemPosition();
        int dealerIdx = mDealerSpinner.getSelectedItemPosition();
        // Both positions index into mMarkets and its dealers in the order the adapters were built.
        // The list is split on commas without trimming, so "a,b" gives two entries while "a, b"
        // keeps a leading space on the second.
        return mMarkets[marketIdx].dealers[dealerIdx].email.split(",");
    }

    @Override
    public String[] getEmailBCCs() {
        int marketIdx = mMarketSpinner.getSelectedItemPosition();
        int dealerIdx = mDealerSpinner.getSelectedItemPosition();
        return mMarkets[marketIdx].dealers[dealerIdx].emailBCC.split(",");
    }

}
