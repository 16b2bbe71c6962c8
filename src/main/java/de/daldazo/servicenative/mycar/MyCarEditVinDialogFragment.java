/*
 * Dialog in which the user enters a vehicle identification number, checks it locally, and then
 * looks it up through VehicleTask before handing the found vehicle to the host activity. A cursor
 * loader over the stored cars fills mVins so that a VIN already saved is refused. The save
 * button's listener is replaced in onShow so the dialog stays open during the lookup. The result
 * arrives in onVehicle or onVehicleError, which either dismiss the dialog or restore the input
 * with an error. The host must implement NoticeDialogListener, and onCreateDialog must bind the
 * views before any callback touches them.
 */
package de.daldazo.servicenative.mycar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.dieselcare.VehicleTask;
import de.daldazo.servicenative.dieselcare.jar.model.Vehicle;
import de.daldazo.servicenative.dieselcare.model.VIN;

import java.util.ArrayList;

public class MyCarEditVinDialogFragment extends DialogFragment implements VehicleTask.VehicleListener, TextWatcher,
		DialogInterface.OnShowListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	public static final String ARG_VIN = "vin";

	@Bind(R.id.vin)
	TextView mVinText;

	@Bind(R.id.error)
	TextView mErrorText;

	@Bind(R.id.progress)
	View mProgress;

	NoticeDialogListener mListener;

	private String mDefaultError;

	private String mNotFoundError;

	private ArrayList<String> mVins = new ArrayList<>();

	/**
	 * The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 */
	public interface NoticeDialogListener {
		public void onVehicle(Vehicle vehicle, boolean realImage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the stored cars so checkVin can reject a VIN that is already saved. mVins stays
		// empty until the first load finishes.
		getLoaderManager().initLoader(1, null, this);
		mDefaultError = getString(R.string.diesel_care_vin_check_connection_error_message);
		mNotFoundError = getString(R.string.diesel_care_vin_check_unknown_vin_message);
	}

	@Override
	public void onClick(View view) {
		// Only a VIN that passes checkVin starts a lookup; the input stays hidden behind the
		// progress view until a VehicleTask callback restores it or dismisses the dialog.
		if (checkVin()) {
			mVinText.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			VehicleTask.start(mVinText.getText().toString(), this);
		}
	}

	// Override the Fragment.onAttach() method to instantiate the
	// NoticeDialogListener
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoticeDialogListener so we can send events to the
			// host
			mListener = (NoticeDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_car_edit_vin_dialog, null, false);
		ButterKnife.bind(this, view);
		mVinText.addTextChangedListener(this);
		// The fragment must be created with an arguments bundle, since getArguments is
		// dereferenced here; an empty or absent VIN leaves the field blank.
		String vin = getArguments().getString(ARG_VIN);
		if (!TextUtils.isEmpty(vin)) {
			mVinText.setText(vin);
		}
		// Both buttons get null listeners here; the positive one is wired in onShow.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).setTitle(R.string.car_enter_vin_title)
				.setPositiveButton(R.string.car_button_save_vin, null).setNegativeButton(R.string.common_cancel, null)
				.create();
		dialog.setOnShowListener(this);
		return dialog;
	}

	/**
	 * Returns true only for a non-empty VIN that is not stored yet and for which VIN.checkVIN
	 * returns 1. Every other case returns false and sets the error line, which is hidden for empty
	 * input. For example, a VIN equal to one in mVins shows the existing-car message without
	 * calling checkVIN.
	 */
	private synchronized boolean checkVin() {
		CharSequence vin = mVinText.getText();
		if (TextUtils.isEmpty(vin)) {
			mErrorText.setVisibility(View.GONE);
		} else if (mVins.contains(vin.toString())) {
			mErrorText.setVisibility(View.VISIBLE);
			mErrorText.setText(R.string.car_validation_existent);
		} else {
			switch (VIN.checkVIN(vin.toString())) {
			case -1:
				mErrorText.setVisibility(View.VISIBLE);
				mErrorText.setText(R.string.diesel_care_vin_check_validation_invalid);
				break;
			case 0:
				mErrorText.setVisibility(View.VISIBLE);
				mErrorText.setText(R.string.diesel_care_vin_check_validation_length);
				break;
			case 1:
				mErrorText.setVisibility(View.GONE);
				return true;
			case 2:
				mErrorText.setVisibility(View.VISIBLE);
				mErrorText.setText(R.string.diesel_care_vin_check_validation_characters);
				break;
			}
		}
		return false;
	}

	@Override
	public void onVehicle(String vin, Vehicle vehicle, boolean realImage) {
		// A vehicle counts as found only when it is non-null and carries a VIN; otherwise the
		// input returns with the not-found message.
		if (vehicle != null && !TextUtils.isEmpty(vehicle.vin)) {
			mListener.onVehicle(vehicle, realImage);
			dismissAllowingStateLoss();
		} else {
			mErrorText.setVisibility(View.VISIBLE);
			mErrorText.setText(mNotFoundError);
			mVinText.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVehicleError(String vin) {
		mErrorText.setVisibility(View.VISIBLE);
		mErrorText.setText(mDefaultError);
		mVinText.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rechecks only while an error is shown, so messages update as the user corrects the VIN,
		// but none appears while a fresh one is being typed.
		if (mErrorText.getVisibility() == View.VISIBLE) {
			checkVin();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Setting the positive button's own click listener after the dialog is shown replaces the
	 * default handler that would dismiss it, so a click no longer closes the dialog; on success
	 * onVehicle dismisses it.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), CarsContentProvider.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			// The list is rebuilt on each load, from the first row even of a cursor delivered again.
			// A null cursor keeps the previous list.
			mVins = new ArrayList<>(data.getCount());
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				mVins.add(data.getString(data.getColumnIndex("vin")));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
}
