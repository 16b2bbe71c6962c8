/*
 * A location fragment that adds phone, VIN and transmit controls. It pre-fills the phone from user
 * JSON stored in SharedPreferences and the VIN from the active car's row, which a CursorLoader
 * loads. The activity then gathers this data through getUser and getCar. The views are bound in
 * onViewCreated, and setFlags, setTransmitEnabled and the getters all dereference them.
 */
package de.daldazo.servicenative.assistance;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.location.ExtLocationFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakExtLocationFragment extends ExtLocationFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SharedPreferences mPrefs;

    @Bind(R.id.transmit) View mTransmit;
    @Bind(R.id.phone) TextView mPhone;
    @Bind(R.id.vin) TextView mVin;
    @Bind(R.id.top_section) View mTopSection;
    @Bind(R.id.bottom_section) View mBottomSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same private preferences file supplies SP_KEY_USER_DATA and SP_KEY_ACTIVE_CAR_ID
        // below.
        mPrefs = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Activity.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.break_down_ext_location_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // The loader's callbacks are this fragment, and its result fills mVin.
        getLoaderManager().initLoader(R.id.favorite_vin_loader, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is filled only when empty, so a number the user typed survives a resume. The
        // stored "mobile" value is used; unparsable JSON is logged and ignored.
        if (TextUtils.isEmpty(mPhone.getText())) {
            String data = mPrefs.getString("SP_KEY_USER_DATA", null);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject user = new JSONObject(data);
                    mPhone.setText(user.optString("mobile"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public JSONObject getUser(){
        // The "{}" default yields an empty object when nothing is stored. The stored user comes
        // back with "phone" overwritten from the field, while "mobile" stays as stored.
        String data = mPrefs.getString("SP_KEY_USER_DATA", "{}");
        JSONObject user;
        try {
            user = new JSONObject(data);
            user.put("phone", mPhone.getText());
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the result is an empty object, without even the phone.
            user = new JSONObject();
        }
        return user;
    }

    public JSONObject getCar(){
        // The car JSON carries only "vin", taken from the field's current text.
        JSONObject car = new JSONObject();
        try {
            car.put("vin", mVin.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return car;
    }

    public void setOnTransmitClickListener(View.OnClickListener l){
        // Before binding the listener is dropped without any effect.
        if(mTransmit != null){
            mTransmit.setOnClickListener(l);
        }
    }

    public void setFlags(int flags) {
        // Each bit is tested on its own. For example, flags 2 shows the VIN field and hides the
        // phone field.
        if ((flags & AssistancePlugin.FLAG_PHONE) == AssistancePlugin.FLAG_PHONE) {
            mPhone.setVisibility(View.VISIBLE);
        } else {
            mPhone.setVisibility(View.GONE);
        }

        if ((flags & AssistancePlugin.FLAG_VIN) == AssistancePlugin.FLAG_VIN) {
            mVin.setVisibility(View.VISIBLE);
        } else {
            mVin.setVisibility(View.GONE);
        }
    }

    public void setTransmitEnabled(boolean enable) {
        // The top and bottom sections always share one visibility.
        mTopSection.setVisibility(enable ? View.VISIBLE : View.GONE);
        mBottomSection.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the vin column of the row whose _id equals the stored active car id. When no id
        // is stored, "-1" is passed as the argument.
        return new CursorLoader(
                getActivity(),
                CarsContentProvider.CONTENT_URI,
                new String[]{ "vin" },
                "_id = ?",
                new String[]{ "" + mPrefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1) },
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used. The loader owns the cursor and closes it itself.
        if (data != null) {
            // With no rows, mVin keeps its current text.
            if (data.moveToFirst()) {
                mVin.setText(data.getString(0));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
