/*
 * Collects the requester's contact details for a service request. It prefills first name, surname,
 * city and email from a JSON profile stored under "SP_KEY_USER_DATA" in shared preferences. The
 * title spinner is filled from a string array; the other fields are typed by the user. Submit lets
 * ServiceRequestActivity proceed only when all seven text fields are filled, and getResult returns
 * the values, joining the three phone parts into one string.
 */
package de.daldazo.servicenative.service.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserFragment extends ServiceRequestFragment {

    public static final String EXTRA_KEY_TITLE = "title";
    public static final String EXTRA_KEY_FIRST_NAME = "first_name";
    public static final String EXTRA_KEY_LAST_NAME = "last_name";
    public static final String EXTRA_KEY_EMAIL = "email";
    public static final String EXTRA_KEY_CITY = "city";
    public static final String EXTRA_KEY_MOBILE = "mobile";

    @Bind(R.id.title)
    public Spinner mTitleSpinner;
    @Bind(R.id.firstName)
    public TextView mFirstName;
    @Bind(R.id.lastName)
    public TextView mLastName;
    @Bind(R.id.mobile1)
    public TextView mMobile1;
    @Bind(R.id.mobile2)
    public TextView mMobile2;
    @Bind(R.id.mobile3)
    public TextView mMobile3;
    @Bind(R.id.email)
    public TextView mEmail;
    @Bind(R.id.city)
    public TextView mCity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_request_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // spinner_shown_item renders the closed spinner and spinner_dropdown_item the rows of the
        // open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_shown_item, getResources().getStringArray(R.array.form_titles));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mTitleSpinner.setAdapter(adapter);

        // Has to run after ButterKnife.bind, because it writes into the bound fields.
        loadUserdata();
    }

    @OnClick(R.id.submit)
    public void onSubmit() {
        if (valid()) {
            ((ServiceRequestActivity) getActivity()).proceed();
        } else {
            Toast.makeText(getActivity(), getString(R.string.service_service_request_error_missing_fields), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean valid() {
        // Every text field must be non-empty, including each of the three phone parts; the title
        // spinner is not checked.
        return !(TextUtils.isEmpty(mFirstName.getText()) ||
                TextUtils.isEmpty(mLastName.getText()) ||
                TextUtils.isEmpty(mMobile1.getText()) ||
                TextUtils.isEmpty(mMobile2.getText()) ||
                TextUtils.isEmpty(mMobile3.getText()) ||
                TextUtils.isEmpty(mEmail.getText()) ||
                TextUtils.isEmpty(mCity.getText()));
    }

    @Override
    public Bundle getResult() {
        Bundle result = new Bundle();
        result.putString(EXTRA_KEY_TITLE, mTitleSpinner.getSelectedItem().toString());
        result.putString(EXTRA_KEY_FIRST_NAME, mFirstName.getText().toString());
        result.putString(EXTRA_KEY_LAST_NAME, mLastName.getText().toString());
        result.putString(EXTRA_KEY_EMAIL, mEmail.getText().toString());
        result.putString(EXTRA_KEY_CITY, mCity.getText().toString());
        // The parts are joined without a separator, so "0171", "123" and "4567" give
        // "01711234567".
        result.putString(EXTRA_KEY_MOBILE, mMobile1.getText().toString() + mMobile2.getText().toString() + mMobile3.getText().toString());

        return result;
    }

    /**
     * With nothing stored, the default "" is not a JSON object, so the constructor throws. The
     * JSONException is only logged, and the fields keep their current text; the same happens for
     * any stored text that is not a JSON object. The phone fields and the title are never
     * prefilled.
     */
    private void loadUserdata() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        String userdata = sharedPreferences.getString("SP_KEY_USER_DATA", "");
        JSONObject json;
        try {
            json = new JSONObject(new JSONTokener(userdata));
            // optString gives "" for absent keys, so such fields are set empty. The profile keeps
            // the first name apart from the surname "name".
            String firstName = json.optString("firstName");
            String name = json.optString("name");
            String city = json.optString("city");
            String email = json.optString("email");

            mFirstName.setText(firstName);
            mLastName.setText(name);
            mCity.setText(city);
            mEmail.setText(email);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
