/*
 * Asks the user whether to save a checked VIN as a car and, on confirm, inserts it through
 * CarsContentProvider. If no active car is stored yet, the new car also becomes the active one.
 * onCreateDialog reads the four string arguments and the stored active-car id, and onClick,
 * registered for both buttons, uses them. Whichever button is pressed, VINResultActivity then
 * opens with the VIN.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;

public class CreateCarDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public static final String VIN = "vin";
	public static final String MODEL_NAME = "model_name";
	public static final String MODEL_IMAGE = "model_image";
	public static final String MODEL_CODE = "model_code";

	String mVin;

	String mModelName;

	String mModelImage;

	long mModelId = -1;

	private String mModelCode;

	private SharedPreferences mPrefs;
	/**
	 * -1 means no active car is stored; read in onCreateDialog and replaced after the first insert
	 * when it was -1.
	 */
	long mFavoriteId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Missing argument keys give null strings, which then reach both the dialog message and
		// the inserted row.
		mVin = getArguments().getString(VIN);
		mModelName = getArguments().getString(MODEL_NAME);
		mModelImage = getArguments().getString(MODEL_IMAGE);
		mModelCode = getArguments().getString(MODEL_CODE);

		mPrefs = getActivity().getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
		mFavoriteId = mPrefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1);

		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.diesel_care_vin_check_create_car_title))
				.setMessage(getString(R.string.diesel_care_vin_check_create_car_message_s, mModelName, mVin))
				.setCancelable(true).setPositiveButton(R.string.diesel_care_vin_check_create_car_save, this)
				.setNegativeButton(R.string.diesel_care_vin_check_create_car_skip, this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {

			ContentValues values = new ContentValues();
			values.put("vin", mVin);
			values.put("vin_checked", true);
			values.put("model", mModelName);
			values.put("image_uri", mModelImage);
			values.put("model_id", mModelId);
			values.put("model_code", mModelCode);
			// The URI returned by insert is parsed below for the new row id.
			Uri carUri = getActivity().getContentResolver().insert(CarsContentProvider.CONTENT_URI, values);

			// Only a first car becomes active automatically; an already stored active id is kept.
			// Example: stored -1, insert returns a URI whose first path segment is "5", so 5 and
			// the model name are written under the two SP_KEY_ACTIVE_CAR keys.
			if (mFavoriteId == -1) {

				mFavoriteId = Long.parseLong(carUri.getPathSegments().get(0));
				mPrefs.edit()
						.putLong("SP_KEY_ACTIVE_CAR_ID", mFavoriteId)
						.putString("SP_KEY_ACTIVE_CAR_MODEL", mModelName)
						.apply();
			}

		}

		// Reached after both buttons, so the result screen opens whether the car was saved or
		// skipped.
		Intent result = new Intent(getActivity(), VINResultActivity.class);
		result.putExtra("vin", mVin);

		startActivity(result);
	}
}
