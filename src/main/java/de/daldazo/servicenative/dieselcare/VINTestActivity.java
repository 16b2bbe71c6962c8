/*
 * Lets the user pick a stored car or type a VIN, checks the text locally, and on the test button
 * runs a remote check that ends in a result screen, a dialog to save a new car, or an error
 * dialog. A loader fills the spinner with the stored cars and adds a trailing entry with id -1.
 * mVins keeps the stored VINs in spinner order, so a typed VIN can be matched to its row.
 * VinCheckTask then works through the steps in order. It gets vehicle data from VehicleTask, may
 * load and store an image and update the car row, and then starts IssueTask for the final result.
 * The task holds the activity only weakly and is marked cancelled in onDestroy.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.squareup.picasso.Pablo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.contact.ContactActivity;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.dieselcare.content.DieselAutoLoader;
import de.daldazo.servicenative.dieselcare.help.DieselHelpActivity;
import de.daldazo.servicenative.dieselcare.jar.BackendServiceHandler;
import de.daldazo.servicenative.dieselcare.jar.model.Affection;
import de.daldazo.servicenative.dieselcare.jar.model.Vehicle;
import de.daldazo.servicenative.dieselcare.model.Auto;
import de.daldazo.servicenative.dieselcare.model.Contact;
import de.daldazo.servicenative.dieselcare.model.VIN;
import de.daldazo.servicenative.model.ThumbnailStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Receives the stored-car list from loader id 0, the only loader this class starts.
 */
public class VINTestActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<Auto>> {

    @Bind(R.id.vin_test_autos)
    Spinner mAutos;

    @Bind(R.id.vin)
    EditText mVinText;

    @Bind(R.id.message)
    TextView mMessage;

    @Bind(R.id.vin_test_button)
    Button mTestButton;

    /**
     * VINs of the loaded cars in list order. Until the first load finishes it is null, and
     * onTestButtonClick does nothing.
     */
    private ArrayList<String> mVins;

    /**
     * The VIN text captured on the last test click.
     */
    String vin;
    /**
     * checkInput sets this only for check code 1; onAutoSelection also forces it to true when the
     * field is empty. While it is true, onVinTextChanged skips checkInput.
     */
    private boolean mValidVIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diesel_care_vin_test_activity);
        ButterKnife.bind(this);
        setTitle(R.string.diesel_care_vin_check_title);
        mTestButton.setAlpha(1);
        mVinText.requestFocus();
        // Shows the validation message for the field's current text right away.
        validVIN = checkInput();
        // Starts or reconnects to loader 0; onLoadFinished then fills the spinner.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Result of checkInput as stored by onCreate and onAutoSelection. onAutoSelection uses it to
     * decide whether to lock the field.
     */
    boolean validVIN;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The running check, kept so onDestroy can close its dialog and stop its callbacks.
     */
    private VinCheckTask mVinCheckTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCanceled is set directly as well as through the dialog's cancel listener. Callbacks
        // that check it then skip their UI work, even when the dialog was already dismissed.
        if (mVinCheckTask != null) {
            if (mVinCheckTask.mProgressDialog != null) {
                mVinCheckTask.mProgressDialog.cancel();
            }
            mVinCheckTask.mCanceled = true;
            mVinCheckTask = null;
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.vin_test_help_text_view)
    void onHelpTextViewClick() {
        Intent intent = new Intent(this, DieselHelpActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.vin_test_button)
    void onTestButtonClick() {
        // Nothing is sent unless the local check passes and the stored cars have loaded.
        if (checkInput() && mVins != null) {
            vin = mVinText.getText().toString();
            // Once mVins is set, the adapter holds at least the id -1 entry, so an item is
            // selected.
            Auto selectedItem = (Auto) mAutos.getSelectedItem();
            // With the "check new car" entry (id -1) selected, a typed VIN of a stored car checks
            // that car. The spinner lists the stored cars in the order of mVins.
            if (selectedItem.id == -1 && mVins.contains(vin)) {
                // Example: stored VINs [A, B], the id -1 entry selected and B typed. indexOf gives
                // 1, so stored car B is updated rather than offered as a new car.
                selectedItem = (Auto) mAutos.getItemAtPosition(mVins.indexOf(vin));
            }
            // The image size is the message view's width by the configured image height.
            mVinCheckTask = new VinCheckTask(this, selectedItem.id == -1,
                new Point(mMessage.getWidth(), getResources().getDimensionPixelSize(R.dimen.diesel_care_image_height)),
                selectedItem.id,
                selectedItem.hasImage);
            // For a VIN that VehicleTask already loaded, onVehicle can be called right away,
            // before this method returns.
            VehicleTask.start(vin, mVinCheckTask);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.faq_button)
    void onFAQButtonClick() {
        Intent intent = new Intent(this, FaqIntroActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.news_button)
    void onNewsButtonClick() {
        Intent intent = new Intent(this, DieselNewsActivity.class);
        startActivity(intent);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.contact_button)
    void onContactButtonClick() {

        // The contact is read as JSON from the default shared preferences. A null or empty value
        // shows a note dialog instead of opening the contact screen.
        String contactJson = PreferenceManager.getDefaultSharedPreferences(this).getString("CONTACT_JSON", null);
        if (!TextUtils.isEmpty(contactJson)) {
            Intent intent = new Intent(this, ContactActivity.class);
            Contact contact = new Gson().fromJson(contactJson, Contact.class);

            intent.putExtra("phone", contact.getPhoneNumber());
            intent.putExtra("header", contact.getHeader());
            intent.putExtra("text", contact.getText());
            intent.putExtra("mail", contact.getMailAddress());
            intent.putExtra("hide_image", true);
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.common_note)
                .setMessage(R.string.common_no_content_message)
                .setNeutralButton(R.string.common_ok, null)
                .show();
        }
    }

    @OnTextChanged(R.id.vin)
    @SuppressWarnings("unused")
    void onVinTextChanged(CharSequence s) {

        // Once a valid VIN has been seen, later edits are not checked again here.
        if (!mValidVIN) {
            checkInput();
        }
    }

    /**
     * Returns true only for check code 1, which shows a grey message and clears the button
     * background's color filter. Codes 0, 2 and -1 each show their own red message. mValidVIN is
     * reset first, so any other code returns false and leaves the message as it was.
     */
    boolean checkInput() {
        mValidVIN = false;
        String vin = mVinText.getText().toString();

        switch (VIN.checkVIN(vin)) {
            case 0:
                mMessage.setText(getString(R.string.diesel_care_vin_check_validation_length));
                mMessage.setTextColor(Color.RED);
                break;
            case 1:
                mMessage.setText(getString(R.string.diesel_care_vin_check_validation_valid));
                mMessage.setTextColor(Color.GRAY);
                mTestButton.getBackground().setColorFilter(null);
                mValidVIN = true;
                break;
            case 2:
                mMessage.setText(getString(R.string.diesel_care_vin_check_validation_characters));
                mMessage.setTextColor(Color.RED);
                break;
            case -1:
                mMessage.setText(getString(R.string.diesel_care_vin_check_validation_invalid));
                mMessage.setTextColor(Color.RED);
                break;
        }
        return mValidVIN;
    }

    @Override
    public Loader<ArrayList<Auto>> onCreateLoader(final int id, final Bundle args) {
        return new DieselAutoLoader(this);
    }

    @Override
    public void onLoadFinished(final Loader<ArrayList<Auto>> loader, final ArrayList<Auto> data) {

        Auto myAuto = null;
        // The list is copied so that adding the id -1 entry does not change the loader's own list.
        final ArrayList<Auto> autos = new ArrayList<>(data);
        mVins = new ArrayList<>();
        String vinText = mVinText.getText().toString();
        for (Auto auto : autos) {
            mVins.add(auto.vin);
            // Preselects the stored car whose VIN equals the typed text. If several cars match,
            // the last one wins.
            if (!TextUtils.isEmpty(vinText) && vinText.equals(auto.vin)) {
                myAuto = auto;
            }
        }
        // The id -1 entry goes last, so positions 0 to n-1 line up with mVins. With two stored
        // cars, for example, it sits at position 2.
        autos.add(new Auto(-1, getString(R.string.diesel_care_vin_check_check_new_car), null, null, null, false, false));

        ArrayAdapter<Auto> dataAdapter = new ArrayAdapter<>(this, R.layout.vin_test_autos_spinner, autos);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mAutos.setAdapter(dataAdapter);
        if (myAuto != null) {
            mAutos.setSelection(autos.indexOf(myAuto));
        }
    }

    @Override
    public void onLoaderReset(final Loader<ArrayList<Auto>> loader) {

    }

    @OnItemSelected(R.id.vin_test_autos)
    @SuppressWarnings("unused")
    void onAutoSelection() {
        // A stored car fills in its VIN. The field is locked when the car is marked checked and
        // its VIN passes checkInput; otherwise it stays editable with the cursor at the end.
        final Auto selectedItem = (Auto) mAutos.getSelectedItem();

        if (selectedItem.id != -1) {
            mVinText.setText(selectedItem.vin);
            validVIN = checkInput();
            if (selectedItem.checked && validVIN) {
                mVinText.setFocusable(false);
                mVinText.setFocusableInTouchMode(false);
            } else {
                mVinText.setFocusable(true);
                mVinText.setFocusableInTouchMode(true);
                mVinText.requestFocus();
                mVinText.setSelection(mVinText.getText().length());
            }
        } else {
            // The id -1 entry clears the field and leaves it open for typing.
            mVinText.setFocusable(true);
            mVinText.setFocusableInTouchMode(true);
            mVinText.setText("");
            mVinText.requestFocus();
        }
        // setText above may already have run checkInput through onVinTextChanged. This call makes
        // the message and mValidVIN match the final text.
        checkInput();
        // An empty field shows no message. Setting mValidVIN to true here also makes
        // onVinTextChanged skip checkInput for the edits that follow.
        if (mVinText.length() == 0) {
            mMessage.setText("");
            mValidVIN = true;
        }
    }

    /**
     * Carries one remote check through its steps: vehicle data, then an optional image, then the
     * issue result. The callbacks that show dialogs or start screens first check mCanceled and
     * that the activity still exists.
     */
    private static class VinCheckTask implements IssueTask.IssueListener, VehicleTask.VehicleListener, DialogInterface.OnCancelListener, Target {

        /**
         * Held weakly so that a pending check does not keep a destroyed activity in memory.
         */
        private final WeakReference<Activity> mReference;
        private final boolean mNewCar;
        private final Point mImageSize;
        private final long mCarId;
        private final boolean mHasImage;
        /**
         * Indeterminate and cancelable. Cancelling it by back press or cancel() calls onCancel.
         */
        private ProgressDialog mProgressDialog;
        private boolean mCanceled;
        /**
         * Arguments for the new-car dialog. onVehicle builds them only for a new car, and
         * onBitmapLoaded adds model_image to them.
         */
        private Bundle mArgs;
        private Vehicle mVehicle;
        private String mVin;
        private String mImageUrl;

        private VinCheckTask(Activity activity, boolean isNewCar, Point imageSize, long id, boolean hasImage) {
            mNewCar = isNewCar;
            mImageSize = imageSize;
            mCarId = id;
            mHasImage = hasImage;
            mReference = new WeakReference<>(activity);
            // The dialog appears as soon as the task is created. It stays until a result or an
            // error dismisses or cancels it.
            mProgressDialog = ProgressDialog.show(activity,
                activity.getString(R.string.diesel_care_vin_check_progress_title),
                activity.getString(R.string.diesel_care_vin_check_progress_message),
                true,
                true,
                this);
        }

        @Override
        public void onIssue(String vin, Affection affection) {
            Activity activity = mReference.get();
            if (!mCanceled && activity != null) {
                // A result counts only when it is non-null and carries a VIN; any other result
                // shows the unknown-VIN error.
                if (affection != null && !TextUtils.isEmpty(affection.vin)) {
                    Intent intent = new Intent(activity, VINResultActivity.class);
                    intent.putExtra("vin", vin);
                    // Dismissed, not cancelled: the check is done, but an image still loading for a
                    // stored car is still to be stored.
                    mProgressDialog.dismiss();
                    // A new car gets the save dialog with mArgs. If creating or showing that
                    // dialog throws, the result screen opens instead with only the VIN as extra.
                    if (mNewCar) {
                        try {
                            DialogFragment fragment = (DialogFragment) DialogFragment.instantiate(activity, CreateCarDialogFragment.class.getName(), mArgs);
                            fragment.show(activity.getFragmentManager(), "CreateCarDialogFragment");
                        } catch (Throwable ignored) {
                            activity.startActivity(intent);
                        }
                    } else {
                        activity.startActivity(intent);
                    }
                } else {
                    mProgressDialog.dismiss();
                    showErrorDialog(activity, activity.getString(R.string.diesel_care_vin_check_unknown_vin_message));
                }
            }
        }

        @Override
        public void onIssueError(String vin) {
            Activity activity = mReference.get();
            if (!mCanceled && activity != null) {
                // dismiss, unlike cancel, does not call onCancel, so mCanceled stays false.
                mProgressDialog.dismiss();
                showErrorDialog(activity, activity.getString(R.string.diesel_care_vin_check_connection_error_message));
            }
        }

        @Override
        public void onVehicleError(String vin) {
            Activity activity = mReference.get();
            if (!mCanceled && activity != null) {
                // Here cancel is used, so onCancel sets mCanceled.
                mProgressDialog.cancel();
                showErrorDialog(activity, activity.getString(R.string.diesel_care_vin_check_connection_error_message));
            }
        }

        /**
         * Shows the message with a single OK button that only closes the dialog.
         */
        private void showErrorDialog(Activity activity, String message) {
            String title = activity.getString(R.string.common_error);
            new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.common_ok), null)
                .show();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Only flags the task; the backend requests already started keep running.
            mCanceled = true;
        }

        @Override
        public void onVehicle(String vin, Vehicle vehicle, boolean isReal) {
            Activity activity = mReference.get();
            // Stored before the cancel check, because later steps read mVin.
            mVehicle = vehicle;
            mVin = vin;
            if (!mCanceled && activity != null) {
                // A missing vehicle, or one without a VIN, is treated as unknown.
                if (mVehicle == null || TextUtils.isEmpty(mVehicle.vin)) {
                    mProgressDialog.cancel();
                    showErrorDialog(activity, activity.getString(R.string.diesel_care_vin_check_unknown_vin_message));
                } else {
                    mImageUrl = null;
                    // The URL is sized to the message view's width and the configured image
                    // height. If building it throws, mImageUrl stays null and no image is loaded.
                    try {
                        mImageUrl = BackendServiceHandler.vehicleImageUrl(vehicle, mImageSize.x, mImageSize.y).toString();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // For a new car, IssueTask starts only once the image question is settled. A
                    // real image is loaded into this Target, and onBitmapLoaded or onBitmapFailed
                    // then starts the lookup. An image that is not real is only fetched, and the
                    // lookup starts at once.
                    if (mNewCar) {
                        mArgs = new Bundle();
                        mArgs.putString("vin", vin);
                        mArgs.putString("model_name", vehicle.description);
                        mArgs.putString("model_code", vehicle.model.key);

                        if (!TextUtils.isEmpty(mImageUrl)) {
                            if (isReal) {
                                Pablo.with(activity).load(mImageUrl).into(this);
                            } else {
                                Pablo.with(activity).load(mImageUrl).fetch();
                                IssueTask.start(mVin, this);
                            }
                        } else {
                            IssueTask.start(mVin, this);
                        }
                    } else {
                        // An existing car gets a stored image only if it has none yet and the
                        // backend image is real; onBitmapLoaded then adds it to the row.
                        if (!mHasImage && !TextUtils.isEmpty(mImageUrl) && isReal) {
                            Pablo.with(activity).load(mImageUrl).into(this);
                        } else if (!TextUtils.isEmpty(mImageUrl)) {
                            // An image that will not be stored is still fetched.
                            Pablo.with(activity).load(mImageUrl).fetch();
                        }

                        // The stored car's row is updated by id with the checked VIN and the
                        // model. The issue lookup then starts without waiting for the image.
                        ContentValues values = new ContentValues();

                        values.put("vin", vin);
                        values.put("vin_checked", true);
                        values.put("model", vehicle.description);
                        values.put("model_code", vehicle.model.key);

                        String where = "_id = ?";
                        // Example: car id 7 gives the selection argument "7".
                        final String[] selectionArgs = {"" + mCarId};
                        activity.getContentResolver().update(CarsContentProvider.CONTENT_URI,
                            values,
                            where,
                            selectionArgs);
                        IssueTask.start(mVin, this);
                    }
                }
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Activity activity = mReference.get();
            if (!mCanceled && activity != null) {
                // The image is saved in the external files directory "diesel" under the VIN as its
                // file name.
                File imageFile = new File(activity.getExternalFilesDir("diesel"), mVin);
                ThumbnailStore.store(activity, bitmap, imageFile);
                if (mNewCar) {
                    // The file path goes into the dialog arguments, and only then does the new
                    // car's issue lookup start.
                    mArgs.putString("model_image", "" + imageFile);
                    IssueTask.start(mVin, this);
                } else {
                    // The rest of the row was written in onVehicle.
                    ContentValues values = new ContentValues();
                    values.put("image_uri", "" + imageFile);

                    String where = "_id = ?";
                    String[] selectionArgs = {"" + mCarId};
                    activity.getContentResolver().update(CarsContentProvider.CONTENT_URI,
                        values,
                        where,
                        selectionArgs);
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // For a new car the check goes on without an image. An existing car already started
            // its lookup in onVehicle.
            if (mNewCar) {
                IssueTask.start(mVin, this);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }
}
