/*
 * Captures the car part of a service request: the request type from a spinner filled from a string
 * array, plus the VIN and a free-text description. When a car id is stored under
 * "SP_KEY_ACTIVE_CAR_ID", a loader starts with that id. onCreateLoader turns the id into a query
 * on the cars provider, and onLoadFinished writes the VIN it returns into the field. The next
 * button advances the host activity without checking any field.
 */
package de.daldazo.servicenative.service.request;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.StringArrayAdapter;
import de.daldazo.servicenative.content.CarsContentProvider;

public class CarFragment extends ServiceRequestFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String EXTRA_KEY_REQUEST = "request";
    public static final String EXTRA_KEY_VIN = "vin";
    public static final String EXTRA_KEY_DESCRIPTION = "description";
    public static final String EXTRA_KEY_MILEAGE = "mileage";
    @Bind(R.id.serviceRequestType)
    public Spinner mServiceRequestType;
    @Bind(R.id.vin)
    public EditText mVin;
    @Bind(R.id.description)
    public EditText mDescription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_request_car, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        StringArrayAdapter adapter = new StringArrayAdapter(getActivity(), R.array.service_request_types);
        mServiceRequestType.setAdapter(adapter);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        // -1 is the fallback when no car is stored, so only ids of 0 or more start a loader.
        long favoriteId = sharedPreferences.getLong("SP_KEY_ACTIVE_CAR_ID", -1);

        // The car id doubles as the loader id, and onCreateLoader reads it back as the row to
        // query.
        if (favoriteId > -1)
            getLoaderManager().initLoader((int) favoriteId, null, this);
    }

    @OnClick(R.id.next)
    public void onProceed() {
        ((ServiceRequestActivity) getActivity()).proceed();
    }

    @Override
    public Bundle getResult() {
        Bundle result = new Bundle();
        result.putString(EXTRA_KEY_VIN, mVin.getText().toString());
        // The spinner's current entry is stored as text, not as its position.
        result.putString(EXTRA_KEY_REQUEST, mServiceRequestType.getSelectedItem().toString());
        result.putString(EXTRA_KEY_DESCRIPTION, mDescription.getText().toString());

        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the row whose _id equals the loader id (id 7 gives selectionArgs {"7"}) and
        // fetches only the "vin" column, which is why onLoadFinished reads index 0.
        String selection = "_id=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        String[] projection = new String[]{"vin"};
        return new CursorLoader(getActivity(),
                CarsContentProvider.CONTENT_URI, projection, selection, selectionArgs, null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // moveToFirst returns false for an empty result, for example when no row has that id; the
        // VIN field then keeps whatever it holds.
        if (cursor != null && cursor.moveToFirst()) {
            String vin = cursor.getString(0);
            mVin.setText(vin);
        }
    }

    /**
     * Nothing to release here, because the cursor is only read in onLoadFinished and no reference
     * to it is kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
