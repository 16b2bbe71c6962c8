/*
 * Reads every stored car, ordered by id, into plain Auto objects for the VIN check. It picks a
 * label for each car and flags whether the VIN was checked and whether the car has a picture. A
 * content observer on the cars uri reloads the list after any change, until the loader is reset.
 */
package de.daldazo.servicenative.dieselcare.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.dieselcare.model.Auto;
import de.daldazo.servicenative.model.loader.SerialAsyncTaskLoader;

import java.util.ArrayList;

/**
 * The stored cars for the VIN check, loaded again whenever the cars change. A car is labelled by
 * its name, else its model, else its VIN.
 */
public class DieselAutoLoader extends SerialAsyncTaskLoader<ArrayList<Auto>> {

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public DieselAutoLoader(Context context) {
        super(context);
        // Registering with descendants true also catches changes notified on single-car uris below
        // CONTENT_URI; onReset unregisters the observer.
        getContext().getContentResolver().registerContentObserver(CarsContentProvider.CONTENT_URI, true, mObserver);
    }

    @Override
    public ArrayList<Auto> loadInBackground() {
        ArrayList<Auto> autos = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(CarsContentProvider.CONTENT_URI,
                new String[]{"_id", "name", "vin", "model", "image_uri", "vin_checked"}, null, null, "_id");
        // A null cursor yields an empty list rather than null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                String vin = cursor.getString(2);
                String model = cursor.getString(3);
                String image = cursor.getString(4);
                // Example: name "", model "Golf" and vin "X" give the label "Golf"; an empty name
                // and an empty model fall back to the VIN.
                String label = !TextUtils.isEmpty(name) ? name : !TextUtils.isEmpty(model) ? model : vin;
                // Any vin_checked value above 0 counts as checked.
                autos.add(new Auto(cursor.getLong(0), label, vin, model, image, cursor.getShort(5) > 0,
                        !TextUtils.isEmpty(image)));
            }
            cursor.close();
        }
        return autos;
    }

    @Override
    protected void onReset() {
        super.onReset();
        getContext().getContentResolver().unregisterContentObserver(mObserver);
    }
}
