/*
 * Collects the personal data for a test drive booking and posts it to the backend. onCreate binds
 * the form, prefills it from the stored user profile and requests the showroom list for the market
 * code passed by the gallery fragment. The send button validates the form and posts the booking.
 * Both requests report back through onResponse, which routes by request id on the UI thread.
 * mDialog links the booking to its reply and to onDestroy.
 */
package de.daldazo.servicenative.me.testdrive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.JSONObjectHelper;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.SendPostMessageTask;
import de.daldazo.servicenative.StringArrayAdapter;
import de.daldazo.servicenative.font.TypefaceUtils;

import org.json.JSONObject;

public class TestDrivePersonalDataActivity extends BaseActivity implements View.OnClickListener, SendPostMessageTask.OnResponseListener {
    /**
     * Set while a booking is in flight; handleFinalResponse shows a result only while this is
     * non-null.
     */
    private ProgressDialog mDialog;

    /**
     * Request ids handed to SendPostMessageTask and returned in onResponse, to tell the booking
     * reply from the showroom list.
     */
    private static final int ID_SEND_REQUEST = 0;
    private static final int ID_FETCH_LOCATIONS = 1;

    private Spinner title, preferredShowroom;
    private TextView firstName, lastName, address, zip, city, mobileCountry, mobileCity, mobileNumber, email, mobileTitle, showroomTitle;

    private String mMarketCode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_drive_personal_data);

        setTitle(R.string.testdrive_middleeast_personal_title);

        title = (Spinner) findViewById(R.id.title);
        firstName = (TextView) findViewById(R.id.firstname);
        lastName = (TextView) findViewById(R.id.lastname);
        address = (TextView) findViewById(R.id.address);
        zip = (TextView) findViewById(R.id.zip);
        city = (TextView) findViewById(R.id.city);
        mobileCountry = (TextView) findViewById(R.id.mobile_country);
        mobileCity = (TextView) findViewById(R.id.mobile_city);
        mobileNumber = (TextView) findViewById(R.id.mobile_number);
        email = (TextView) findViewById(R.id.email);
        mobileTitle = (TextView) findViewById(R.id.mobile_label);
        showroomTitle = (TextView) findViewById(R.id.showroom_label);
        preferredShowroom = (Spinner) findViewById(R.id.preferred_showroom);

        // Applies the book weight typeface to the text fields and labels; the spinners are not
        // included.
        TypefaceUtils.setBook(firstName, lastName, address, zip, city, mobileCity, mobileCountry, mobileNumber, email, mobileTitle, showroomTitle);

        final Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(this);
        TypefaceUtils.setSemibold(send);

        // The title selected from this list is sent as the booking's title field.
        final StringArrayAdapter adapter = new StringArrayAdapter(this, R.array.testdrive_titles);
        title.setAdapter(adapter);

        // Set by bookTestDrive in the gallery fragment; it goes into both the showroom request and
        // the booking.
        mMarketCode = getIntent().getStringExtra("marketCode");

        // The showroom request runs asynchronously, so the showroom spinner stays empty until its
        // reply reaches handleLocationsResponse.
        fetchLocations();
        loadPersonalData();
    }

    private void fetchLocations() {
        final Uri url = Uri.parse("https://crm.example/service/me/web/crm/Common.svc/GetStakeHolderListByMarket");

        String params = String.format("{" +
                "\"methodName\": \"Test Drive\"" +
                ", \"methodType\": \"Test Drive\"," +
                " \"marketCode\": \"%s\"" +
                "}", mMarketCode);

        // The reply returns to onResponse with ID_FETCH_LOCATIONS.
        new SendPostMessageTask(this, ID_FETCH_LOCATIONS, url, RequestBody.create(MediaType.parse("application/json"), params)).execute();
    }

    private void loadPersonalData() {
        final SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);

        // optString yields an empty string for any key the stored profile lacks, so those fields
        // stay blank for the user to fill.
        JSONObject personObject = JSONObjectHelper.create(prefs.getString("SP_KEY_USER_DATA", "{}"));

        email.setText(personObject.optString("email"));

        // The profile keeps the first name apart from the surname "name".
        firstName.setText(personObject.optString("firstName"));
        lastName.setText(personObject.optString("name"));

        city.setText(personObject.optString("city"));
        zip.setText(personObject.optString("zip"));
        // Only email, names and the address fields are prefilled; title, phone parts and showroom
        // are left to the user.
        address.setText(personObject.optString("street"));
    }

    @Override
    public void onClick(View view) {
        final Uri url = Uri.parse("https://crm.example/service/me/web/crm/TestDrive.svc/Create");

        final String email = this.email.getText().toString();
        // The model comes from the intent extra set by bookTestDrive and is read at send time, not
        // from a form field.
        final String model = getIntent().getStringExtra("model");
        // Stays empty when the title spinner has no selection.
        String title = "";
        if (this.title.getSelectedItem() != null)
            title = this.title.getSelectedItem().toString();
        final String firstName = this.firstName.getText().toString();
        final String lastName = this.lastName.getText().toString();
        final String address = this.address.getText().toString();
        final String postalCode = zip.getText().toString();
        final String city = this.city.getText().toString();

        final String mobileCountryCode = mobileCountry.getText().toString();
        final String mobileCode = mobileCity.getText().toString();
        final String mobileNumber = this.mobileNumber.getText().toString();

        if (TextUtils.isEmpty(email)) {
            showSimpleAlert(TestDrivePersonalDataActivity.this,
                    R.string.testdrive_middleeast_personal_dialog_missing_email_message,
                    R.string.common_error,
                    R.string.common_ok);
        } else if (TextUtils.isEmpty(firstName)) {
            showSimpleAlert(TestDrivePersonalDataActivity.this,
                    R.string.testdrive_middleeast_personal_dialog_missing_firstname_message,
                    R.string.common_error,
                    R.string.common_ok);
        } else if (TextUtils.isEmpty(lastName)) {
            showSimpleAlert(TestDrivePersonalDataActivity.this,
                    R.string.testdrive_middleeast_personal_dialog_missing_lastname_message,
                    R.string.common_error,
                    R.string.common_ok);
        } else if (TextUtils.isEmpty(mobileCountryCode) || TextUtils.isEmpty(mobileCode) || TextUtils.isEmpty(mobileNumber)) {
            showSimpleAlert(TestDrivePersonalDataActivity.this,
                    R.string.testdrive_middleeast_personal_dialog_missing_phone_message,
                    R.string.common_error,
                    R.string.common_ok);
        } else {
            // The dialog is indeterminate and cancelable. A user cancel does not clear mDialog, so
            // the reply still shows its alert.
            mDialog = ProgressDialog.show(TestDrivePersonalDataActivity.this, null, getString(R.string.common_dialog_loading_message), true, true);

            // user-entered values are quoted and escaped as JSON strings
            String params = "{\"apiKey\": \"YOUR_API_KEY\"";
            params += String.format(",\"email\": %s", JSONObject.quote(email));
            params += String.format(",\"model\": %s", JSONObject.quote(model));
            params += String.format(",\"title\": %s", JSONObject.quote(title));
            params += String.format(",\"firstName\": %s", JSONObject.quote(firstName));
            params += String.format(",\"lastName\": %s", JSONObject.quote(lastName));
            params += String.format(",\"address\": %s", JSONObject.quote(address));
            params += String.format(",\"postalCode\": %s", JSONObject.quote(postalCode));
            params += String.format(",\"city\": %s", JSONObject.quote(city));
            params += String.format(",\"marketCode\": %s", JSONObject.quote(mMarketCode));
            // Home phone and secondary email are always sent as empty strings, and campaign as a
            // fixed text.
            params += String.format(",\"homePhoneCountryCode\": \"%s\"", "");
            params += String.format(",\"homePhoneCode\": \"%s\"", "");
            params += String.format(",\"homePhoneNumber\": \"%s\"", "");
            params += String.format(",\"mobileCountryCode\": %s", JSONObject.quote(mobileCountryCode));
            params += String.format(",\"mobileCode\": %s", JSONObject.quote(mobileCode));
            params += String.format(",\"mobileNumber\": %s", JSONObject.quote(mobileNumber));
            params += String.format(",\"secondaryEmail\": \"%s\"", "");
            params += String.format(",\"campaign\": \"%s\"", "Service App");
            // If the showroom list has not loaded yet, there is no selected item, and quote writes
            // an empty string.
            params += String.format(",\"preferedLocation\": %s", JSONObject.quote((String) this.preferredShowroom.getSelectedItem()));
            // The flag is sent as the JSON string "false", not as a boolean.
            params += String.format(",\"wisthToReceive\": \"%s\"", "false");
            params += "}";

            // The reply returns to onResponse with ID_SEND_REQUEST.
            new SendPostMessageTask(TestDrivePersonalDataActivity.this, ID_SEND_REQUEST, url, RequestBody.create(MediaType.parse("application/json"), params)).execute();
        }
    }

    /**
     * Resource-id overload: resolves the message, title and button text to strings before
     * delegating.
     */
    private void showSimpleAlert(final Context c, final int message, final int title, final int buttonText) {
        showSimpleAlert(c, getString(message), getString(title), getString(buttonText));
    }

    private void showSimpleAlert(final Context c, final String message, final String title, final String buttonText) {
        // A null listener means the button only dismisses the alert.
        showSimpleAlert(c, message, title, buttonText, null);
    }

    private void showSimpleAlert(final Context c, final String message, final String title, final String buttonText, final DialogInterface.OnClickListener listener) {
        // Posting to the UI thread lets callers show alerts from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(c).setTitle(title).setMessage(message).setPositiveButton(buttonText, listener).create().show();
            }
        });
    }

    @Override
    public void onResponse(final String responseText, final int requestId) {
        // Replies are handled on the UI thread because both handlers touch views; an unknown
        // request id is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (requestId) {
                    case ID_FETCH_LOCATIONS:
                        handleLocationsResponse(responseText);
                        break;
                    case ID_SEND_REQUEST:
                        handleFinalResponse(responseText);
                        break;
                }
            }
        });
    }

    private void handleLocationsResponse(String responseText) {
        final JSONObject response = JSONObjectHelper.create(responseText);

        // The spinner's adapter is replaced with one built from the "stakeholderLists" array,
        // which optJSONArray returns as null when the key is absent or not an array.
        preferredShowroom.setAdapter(new ShowroomAdapter(this, response.optJSONArray("stakeholderLists")));
    }

    private void handleFinalResponse(String responseText) {
        if (mDialog != null) {
            mDialog.cancel();

            final JSONObject response = JSONObjectHelper.create(responseText);

            // optInt returns 0 when the code is missing or not a number, which falls into the
            // error branch. The message text is shown as received, or empty when absent.
            int code = response.optInt("code");
            String message = response.optString("messageDescription");

            // Only code 110 gets the done title. Its no-op listener just dismisses the alert and
            // leaves the activity open.
            if (code == 110) {
                showSimpleAlert(TestDrivePersonalDataActivity.this, message, getString(R.string.common_done), getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                showSimpleAlert(TestDrivePersonalDataActivity.this, message, getString(R.string.common_error), getString(R.string.common_ok));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a progress dialog that is still open when the activity goes away, and forgets it,
        // so a reply that arrives later shows no alert.
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }
}
