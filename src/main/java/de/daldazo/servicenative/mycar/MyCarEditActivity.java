/*
 * Edits one car record kept in CarsContentProvider, or creates a new one when no id is passed in.
 * onCreate binds the views, picks the photo directory and, for an existing car, starts a loader
 * whose cursor fills the form in carsLoaded. Date, usage, photo and VIN values are then changed
 * through dialogs and callbacks. These write into the views and into fields such as mImageUri,
 * mVinChecked and mModelCode. Nothing is stored per edit: onPause calls onSave, which reads the
 * form back, inserts the row first if it is new, moves the photo to an id-based file name and
 * updates the row.
 */
package de.daldazo.servicenative.mycar;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.CarModelAutoCompleteTextView;
import de.daldazo.servicenative.InformationWebViewActivity;
import de.daldazo.servicenative.PictureChooserDialogFragment;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.CarsContentProvider;
import de.daldazo.servicenative.dieselcare.jar.BackendServiceHandler;
import de.daldazo.servicenative.dieselcare.jar.model.Vehicle;
import de.daldazo.servicenative.model.Model;
import de.daldazo.servicenative.model.ThumbnailStore;
import de.daldazo.servicenative.utils.ImageResponseHandler;
import de.daldazo.servicenative.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.wissenswerft.widgets.dateslider.AlternativeDateSlider;
import net.wissenswerft.widgets.dateslider.DateSlider;
import net.wissenswerft.widgets.dateslider.MonthYearDateSlider;
import net.wissenswerft.widgets.text.ClickableTextView;

/**
 * The activity serves as its own loader callback, as drawable-click listener for the UVV field, as
 * receiver of the picture-processing result and as receiver of the VIN dialog's vehicle.
 */
public class MyCarEditActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ClickableTextView.DrawableClickListener, ImageResponseHandler.OnResponseListener, MyCarEditVinDialogFragment.NoticeDialogListener {

    /**
     * A stored photo is named by prefixing the car id. For example, id 42 gives "42mycar.png".
     * That exact string is how the code tells a photo kept in mImagePath from an absolute path or
     * a URL.
     */
    public static final String IMAGE_FILE_NAME = "mycar.png";
    public static final String NUM_CARS = "num_cars";
    public static final String EXTRA_KEY_ID = "id";
    public static final String PATH_MYCAR_PHOTO = "MyCarPhoto";
    /**
     * Shares the value 1 with DATE_SLIDER. One is compared with activity request codes and the
     * other chooses a slider type, so they never meet.
     */
    static private final int CAMERA_PIC_REQUEST = 1;
    static private final int DATE_SLIDER = 1;
    static private final int ALTERNATIVE_DATE_SLIDER = 2;
    /**
     * -1 marks a car that is not yet stored; onSave replaces it with the id of the inserted row.
     */
    private long mId;
    @Bind(R.id.top_bg)
    View mTopBg;
    @Bind(R.id.name)
    TextView mNameText;
    @Bind(R.id.licencePlate)
    TextView mPlateText;
    @Bind(R.id.vin)
    TextView mVinText;
    @Bind(R.id.regdate)
    TextView mRegDateText;
    @Bind(R.id.nextAU)
    TextView mInspectionText;
    @Bind(R.id.mileage)
    TextView mMileageText;
    @Bind(R.id.commercial)
    TextView mTypeOfUseText;
    @Bind(R.id.insurance)
    TextView mInsuranceText;
    @Bind(R.id.insurancePolicyNumber)
    TextView mInsurancePolicyNumberText;
    @Bind(R.id.model)
    CarModelAutoCompleteTextView mModelText;
    @Bind(R.id.addFavorite)
    CheckBox mAddFavBox;
    @Bind(R.id.car_photo)
    ImageView mPhotoView;
    @Bind(R.id.nextUVV)
    ClickableTextView mAccidentInspectionText;
    @Bind(R.id.favorite_section)
    View mFavoriteSection;
    @Bind(R.id.vin_button)
    View mVinButton;
    /**
     * Holds the model chosen in the autocomplete view; onSave reloads it from mModelText before
     * saving.
     */
    private Model mChosenModel;
    private String mVin;
    /**
     * True once the stored row says so or a VIN lookup returned a vehicle. With VIN checking
     * enabled it locks the model field.
     */
    private boolean mVinChecked;
    /**
     * Set only from the stored row or from a looked-up vehicle, and written back unchanged by
     * onSave.
     */
    private String mModelCode;
    /**
     * Holds either the id-based name (a file inside mImagePath), an absolute file path or a
     * network URL. An empty value means there is no photo.
     */
    private String mImageUri;
    private File mImagePath;
    private SharedPreferences mPrefs;
    /**
     * The usage choice: 0 is private, 1 is business and 2 is both. These match the item order in
     * onCommercialClick and map to "P", "C" and "P/C" in onSave.
     */
    private int mTypeOfUseID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mycar_edit);
        ButterKnife.bind(this);
        setTitle(R.string.car_title);
        mImagePath = getExternalFilesDir(PATH_MYCAR_PHOTO);
        // getExternalFilesDir returns null when shared storage is unavailable. The fallback
        // directory under internal storage must be created explicitly, because new File does not
        // create it.
        if (mImagePath == null) {
            mImagePath = new File(getFilesDir(), PATH_MYCAR_PHOTO);
            mImagePath.mkdirs();
        }

        // With VIN checking on, the VIN can only be set through the dialog behind mVinButton. The
        // text stays hidden and unfocusable until a checked VIN exists.
        if (getResources().getBoolean(R.bool.vin_check_enabled)) {
            mVinButton.setVisibility(View.VISIBLE);
            mVinText.setVisibility(View.GONE);
            mVinText.setFocusable(false);
            mVinText.setFocusableInTouchMode(false);
        } else {
            mVinButton.setVisibility(View.GONE);
            mVinText.setVisibility(View.VISIBLE);
            mVinText.setFocusable(true);
            mVinText.setFocusableInTouchMode(true);
        }

        // The default -1 means a new car: no loader is started, so the form starts empty.
        mId = getIntent().getLongExtra(EXTRA_KEY_ID, -1);

        int numCars = getIntent().getIntExtra(NUM_CARS, 1);
        // The default of 1 hides the favourite section; it appears only when the caller reports
        // more than one car.
        mFavoriteSection.setVisibility(numCars > 1 ? View.VISIBLE : View.GONE);

        if (mId >= 0) {
            Bundle args = new Bundle();
            // The id travels in the args because createCarsLoader reads it from the bundle, not
            // from mId.
            args.putLong(EXTRA_KEY_ID, mId);
            getLoaderManager().initLoader(0, args, this);
        }

        mPrefs = getSharedPreferences("SHARED_PREFERENCE_FILE", Context.MODE_PRIVATE);
        mAccidentInspectionText.setDrawableClickListener(this);

        // A new car with no active id stored compares -1 with the default -1, so it starts
        // checked.
        if (mPrefs.getLong("SP_KEY_ACTIVE_CAR_ID", -1) == mId) {
            mAddFavBox.setChecked(true);
        } else {
            mAddFavBox.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return createCarsLoader(bundle);
    }

    /**
     * Returns null for a negative id. onCreate only calls initLoader when the id is 0 or more.
     */
    private Loader<Cursor> createCarsLoader(Bundle bundle) {
        long id = bundle.getLong(EXTRA_KEY_ID, -1);
        Loader<Cursor> cursorLoader = null;

        if (id >= 0) {
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(id)};

            // A null projection loads every column; the id is bound as a selection argument rather
            // than pasted into the SQL.
            cursorLoader = new CursorLoader(this, CarsContentProvider.CONTENT_URI, null, selection, selectionArgs, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        carsLoaded(cursor);
    }

    /**
     * The M-only permission calls below sit behind an SDK_INT check, so the annotation only covers
     * that branch.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void carsLoaded(Cursor cursor) {
        // An empty cursor, such as one for a deleted row, leaves the form as onCreate set it up.
        if (cursor.moveToFirst()) {
            int vinCheckedIndex = cursor.getColumnIndex("vin_checked");
            int nameIndex = cursor.getColumnIndex("name");
            int modelIndex = cursor.getColumnIndex("model");
            int plateIndex = cursor.getColumnIndex("plate");
            int vinIndex = cursor.getColumnIndex("vin");
            int regDateIndex = cursor.getColumnIndex("reg_date");
            int imageUriIndex = cursor.getColumnIndex("image_uri");
            int inspectionIndex = cursor.getColumnIndex("inspection_date");
            int mileageIndex = cursor.getColumnIndex("mileage");
            int insuranceIndex = cursor.getColumnIndex("insurance");
            int insurancePNIndex = cursor.getColumnIndex("insurancePolicyNumber");
            int brandIndex = cursor.getColumnIndex("brand");
            int modelIdIndex = cursor.getColumnIndex("model_id");
            int accidentPreventionIndex = cursor.getColumnIndex("accident_prevention_date");

            // vin_checked is read as a number; any positive value counts as checked.
            mVinChecked = cursor.getShort(vinCheckedIndex) > 0;
            String name = cursor.getString(nameIndex);
            String brand = cursor.getString(brandIndex);
            String modelId = cursor.getString(modelIdIndex);
            String model = cursor.getString(modelIndex);
            String plate = cursor.getString(plateIndex);
            mVin = cursor.getString(vinIndex);
            mModelCode = cursor.getString(cursor.getColumnIndex("model_code"));
            String regDate = cursor.getString(regDateIndex);
            String inspectionDate = cursor.getString(inspectionIndex);
            String accidentPreventionDate = cursor.getString(accidentPreventionIndex);
            mImageUri = cursor.getString(imageUriIndex);
            int mileage = cursor.getInt(mileageIndex);
            int typeOfUseIndex = cursor.getColumnIndex("commercial");
            String typeOfUse = cursor.getString(typeOfUseIndex);
            String typeOfUseLabel = getString(R.string.car_usage_private);
            // The UVV date is hidden unless the usage code is "C" or "P/C", compared
            // case-insensitively. Null, "P" or any other code keeps the private label.
            mAccidentInspectionText.setVisibility(View.GONE);

            if ("C".equalsIgnoreCase(typeOfUse)) {
                typeOfUseLabel = getString(R.string.car_usage_business);
                mTypeOfUseID = 1;
                mAccidentInspectionText.setVisibility(View.VISIBLE);
            } else if ("P/C".equalsIgnoreCase(typeOfUse)) {
                typeOfUseLabel = getString(R.string.car_usage_private) + "/" + getString(R.string.car_usage_business);
                mTypeOfUseID = 2;
                mAccidentInspectionText.setVisibility(View.VISIBLE);
            }
            String insurance = cursor.getString(insuranceIndex);
            String insurancePolicyNumber = cursor.getString(insurancePNIndex);
            mNameText.setText(name);
            mTypeOfUseText.setText(typeOfUseLabel);
            mModelText.setText(model);
            // Only with VIN checking on does a checked VIN lock the model field and replace the
            // button with the VIN text.
            if (getResources().getBoolean(R.bool.vin_check_enabled)) {
                if (mVinChecked) {
                    mModelText.setFocusable(false);
                    mModelText.setFocusableInTouchMode(false);
                    mVinText.setVisibility(View.VISIBLE);
                    mVinButton.setVisibility(View.GONE);
                } else {
                    mModelText.setFocusable(true);
                    mModelText.setFocusableInTouchMode(true);
                    mVinText.setVisibility(View.GONE);
                    mVinButton.setVisibility(View.VISIBLE);
                }
            }
            mVinText.setText(mVin);
            mPlateText.setText(plate);
            // A mileage of 0 or less shows as blank, and onSave turns a blank field back into 0.
            mMileageText.setText(mileage > 0 ? String.valueOf(mileage) : "");
            mInsuranceText.setText(insurance);
            mInsurancePolicyNumberText.setText(insurancePolicyNumber);
            // A model id that is empty or not all digits becomes -1. For example, "12" gives 12,
            // while "12a" gives -1.
            mChosenModel = new Model(TextUtils.isEmpty(modelId) || !TextUtils.isDigitsOnly(modelId) ? -1l : Long.parseLong(modelId), model, brand);

            // Each date is shown only if it parses in the same format its dialog writes; the parse
            // result itself is discarded. Text that does not parse is logged and leaves the field
            // as the layout had it.
            if (!TextUtils.isEmpty(regDate)) {
                try {
                    DateFormat.getLongDateFormat(this).parse(regDate);
                    mRegDateText.setText(regDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(inspectionDate)) {
                try {
                    // Inspection and UVV dates use the full month name plus a four-digit year in
                    // the default locale. Stored text from another locale may therefore fail to
                    // parse and not be shown.
                    new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(inspectionDate);
                    mInspectionText.setText(inspectionDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(accidentPreventionDate)) {
                try {
                    new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(accidentPreventionDate);
                    mAccidentInspectionText.setText(accidentPreventionDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(mImageUri)) {
                // Images outside the app's own storage need the storage permission on API 23+
                if (!mImageUri.equals(mId + IMAGE_FILE_NAME) && !mImageUri.contains(getFilesDir() + "") && !mImageUri.contains(getExternalFilesDir("") + "") && !URLUtil.isNetworkUrl(mImageUri)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The dialog is posted rather than shown at once, because
                            // onLoadFinished does not allow fragment transactions. Posting runs it
                            // after the callback returns.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                Handler handler = new Handler();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogFragment dialog = (DialogFragment) DialogFragment.instantiate(MyCarEditActivity.this, OldPhotoPermissionDialogFragment.class.getName());
                                        dialog.show(getFragmentManager(), "OldPhotoPermissionDialogFragment");
                                    }
                                });
                            } else {
                                // The outcome arrives in onRequestPermissionsResult, which loads
                                // the photo when the permission is granted.
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            }
                        } else {
                            loadImage();
                        }
                    } else {
                        loadImage();
                    }
                } else {
                    loadImage();
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop ignores the request code and bounds both arrays. Any grant of
        // READ_EXTERNAL_STORAGE reloads the photo.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                loadImage();

        }
    }

    @OnClick(R.id.car_photo)
    public void onPhotoClick() {
        // Without a photo there is nothing to open, so a tap does nothing.
        if (TextUtils.isEmpty(mImageUri)) {
            return;
        }
        Intent intent;
        File image;
        // The id-based name is relative to mImagePath; any other value is used as a file path.
        if (mImageUri.equals(mId + IMAGE_FILE_NAME)) {
            image = new File(mImagePath, mImageUri);
        } else {
            image = new File(mImageUri);
        }
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(image), "image/*");
        // The viewer starts only if Utils.isIntentResolvable accepts the intent; otherwise the tap
        // does nothing.
        if (Utils.isIntentResolvable(this, intent)) {
            startActivity(intent);
        }
    }

    /**
     * The form keeps the values already copied out of the cursor, so nothing is released here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @OnClick(R.id.nextUVV)
    void onPreventionClick() {
        // Uses the month-year slider and offers a calendar entry after a date is picked.
        showDateDialog(mAccidentInspectionText, new SimpleDateFormat("MMMM yyyy", Locale.getDefault()), true, DATE_SLIDER, getString(R.string.car_calendar_entry_subject_accident_prevention));
    }

    @OnClick(R.id.editButton)
    void onEditButtonClick() {
        Bundle args = new Bundle();
        // The chooser receives CAMERA_PIC_REQUEST; onActivityResult acts only on that code.
        args.putInt("REQUEST_CODE", CAMERA_PIC_REQUEST);

        DialogFragment dialog = (DialogFragment) DialogFragment.instantiate(this, PictureChooserDialogFragment.class.getName(), args);
        dialog.show(getFragmentManager(), "PictureChooserDialogFragment");
    }

    @OnClick(R.id.commercial)
    void onCommercialClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.car_placeholder_usage);

        // The item index becomes mTypeOfUseID, so this order must match onSave's "P", "C", "P/C"
        // mapping and carsLoaded's checks.
        String[] strings = {getString(R.string.car_usage_private), getString(R.string.car_usage_business), getString(R.string.car_usage_private) + "/" + getString(R.string.car_usage_business)};
        final ArrayAdapter<String> options = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, strings);

        builder.setAdapter(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTypeOfUseText.setText(options.getItem(which));
                mTypeOfUseID = which;
                // Visibility changes only when the accident_prevention flag is set; otherwise the
                // UVV field stays as carsLoaded left it.
                if (getResources().getBoolean(R.bool.accident_prevention)) {
                    switch (mTypeOfUseID) {
                        case 0:
                            mAccidentInspectionText.setVisibility(View.GONE);
                            break;
                        case 1:
                            mAccidentInspectionText.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            mAccidentInspectionText.setVisibility(View.VISIBLE);
                            break;
                    }
                }

            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    private void onSave() {
        // A form with every checked field empty and no photo writes nothing, so leaving a fresh
        // form creates no row.
        if (shouldSave()) {
            // getCarModel may give null, in which case model_id and brand are left out of the
            // values. Brand entries are joined with commas.
            mChosenModel = mModelText.getCarModel();
            ContentValues values = new ContentValues();
            values.put("vin_checked", mVinChecked);
            values.put("name", mNameText.getText().toString());
            values.put("model", mModelText.getText().toString());
            values.put("plate", mPlateText.getText().toString());
            values.put("vin", mVinText.getText().toString());
            values.put("model_code", mModelCode);
            values.put("insurance", mInsuranceText.getText().toString());
            values.put("insurancePolicyNumber", mInsurancePolicyNumberText.getText().toString());
            if (mChosenModel != null) {
                values.put("model_id", mChosenModel.id);
                values.put("brand", mChosenModel.brand != null ? TextUtils.join(",", mChosenModel.brand) : null);
            }
            int mileage = 0;

            // Only plain digits count. For example, "12 000" saves 0, and an all-digit value too
            // large for an int throws in parseInt, is logged and also saves 0.
            if (!TextUtils.isEmpty(mMileageText.getText()) && TextUtils.isDigitsOnly(mMileageText.getText())) {
                try {
                    mileage = Integer.parseInt(mMileageText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            values.put("mileage", mileage);

            // Each date is checked against its dialog's format again. Empty or unparseable text,
            // such as a layout placeholder, is stored as "".
            String dateAsString = mRegDateText.getText().toString();

            try {
                DateFormat.getLongDateFormat(this).parse(dateAsString);
                values.put("reg_date", dateAsString);
            } catch (ParseException e) {
                values.put("reg_date", "");
            }

            dateAsString = mInspectionText.getText().toString();

            try {
                new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(dateAsString);
                values.put("inspection_date", dateAsString);
            } catch (ParseException e) {
                values.put("inspection_date", "");
            }

            // The code stays "" only if mTypeOfUseID is outside 0 to 2.
            String typeOfUseCode = "";

            if (mTypeOfUseID == 0) {
                typeOfUseCode = "P";
            }
            if (mTypeOfUseID == 1) {
                typeOfUseCode = "C";
            }
            if (mTypeOfUseID == 2) {
                typeOfUseCode = "P/C";
            }

            dateAsString = mAccidentInspectionText.getText().toString();

            try {
                new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse(dateAsString);
                values.put("accident_prevention_date", dateAsString);
            } catch (ParseException e) {
                values.put("accident_prevention_date", "");
            }

            values.put("commercial", typeOfUseCode);

            // A new car is inserted first so that its id, parsed from the first path segment of
            // the returned URI, can name the photo. The update below then writes the same values
            // plus image_uri to that row.
            if (mId == -1) {
                Uri uri = getContentResolver().insert(CarsContentProvider.CONTENT_URI, values);
                mId = Long.parseLong(uri.getPathSegments().get(0));
            }

            // A network URL is handed to ThumbnailStore.load with the id-based file as target. A
            // local image is looked for first inside mImagePath, which covers a "-1mycar.png"
            // taken before the car had an id, then as an absolute path. It is then renamed into
            // mImagePath. For example, after insert id 7, "-1mycar.png" becomes "7mycar.png"; if
            // neither file exists, mImageUri stays unchanged.
            if (!TextUtils.isEmpty(mImageUri) && !(mId + IMAGE_FILE_NAME).equals(mImageUri)) {
                if (URLUtil.isNetworkUrl(mImageUri)) {
                    File newImageFile = new File(mImagePath, mId + IMAGE_FILE_NAME);
                    ThumbnailStore.load(this, mImageUri, newImageFile);
                    mImageUri = mId + IMAGE_FILE_NAME;
                } else {
                    File oldImageFile = new File(mImagePath, mImageUri);
                    if (!oldImageFile.exists())
                        oldImageFile = new File(mImageUri);
                    if (oldImageFile.exists()) {
                        mImageUri = mId + IMAGE_FILE_NAME;
                        File newImageFile = new File(mImagePath, mImageUri);
                        oldImageFile.renameTo(newImageFile);
                    }
                }
            }
            values.put("image_uri", mImageUri);
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(mId)};
            getContentResolver().update(CarsContentProvider.CONTENT_URI, values, selection, selectionArgs);

            // A checked box makes this car the active one, storing its id and model title. The
            // brand is stored only with nfz_enabled. An unchecked box leaves an existing active id
            // in place.
            if (mAddFavBox.isChecked()) {
                mPrefs.edit()
                        .putLong("SP_KEY_ACTIVE_CAR_ID", mId)
                        .putString("SP_KEY_ACTIVE_CAR_MODEL", mChosenModel != null ? mChosenModel.title : null)
                        .apply();
                if (mChosenModel != null) {
                    if (getResources().getBoolean(R.bool.nfz_enabled)) {
                        mPrefs.edit()
                                .putString("SP_KEY_ACTIVE_CAR_BRAND", mChosenModel.brand != null ? TextUtils.join(",", mChosenModel.brand) : null)
                                .apply();
                    }
                }
            }

            // Tells the backup service that app data changed after the write.
            new BackupManager(this).dataChanged();
        }
    }

    private boolean shouldSave() {
        // Returns true if any one of these fields is non-empty or a photo is set.
        return !TextUtils.isEmpty(mModelText.getText()) || !TextUtils.isEmpty(mNameText.getText()) || !TextUtils.isEmpty(mPlateText.getText()) || !TextUtils.isEmpty(mMileageText.getText()) ||
                !TextUtils.isEmpty(mInsuranceText.getText()) || !TextUtils.isEmpty(mInsurancePolicyNumberText.getText()) ||
                !TextUtils.isEmpty(mRegDateText.getText()) || !TextUtils.isEmpty(mInspectionText.getText()) || !TextUtils.isEmpty(mTypeOfUseText.getText()) || !TextUtils.isEmpty(mImageUri);
    }

    /**
     * The picked date is written with the same format the caller uses to validate it, so onSave
     * and carsLoaded accept it. The slider starts at the field's current date when that text
     * parses, and at today otherwise. It is built with cal, then setTime applies the parsed value.
     */
    private void showDateDialog(final TextView entryText, final java.text.DateFormat format, final boolean showCalendarEntry, int dateSliderId, final String calendarEntryTitle) {
        final Calendar cal = Calendar.getInstance();

        DateSlider.OnDateSetListener callback = new DateSlider.OnDateSetListener() {
            @Override
            public void onDateSet(DateSlider view, Calendar selectedDate) {
                Date d = selectedDate.getTime();
                String localized = format.format(d);
                entryText.setText(localized);
                // The calendar offer gets the text just written, not the raw Calendar.
                if (showCalendarEntry) {
                    showCalendarDialog(calendarEntryTitle, entryText.getText().toString());
                }
            }
        };

        DateSlider slider;

        // A slider id other than these two shows nothing.
        switch (dateSliderId) {
            case DATE_SLIDER:

                slider = new MonthYearDateSlider(this, callback, cal);

                try {
                    Date d = format.parse(entryText.getText().toString());
                    cal.setTime(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                slider.setTime(cal);
                slider.setCancelable(true);
                slider.show();

                break;

            case ALTERNATIVE_DATE_SLIDER:

                slider = new AlternativeDateSlider(this, callback, cal);

                try {
                    Date d = format.parse(entryText.getText().toString());
                    cal.setTime(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                slider.setTime(cal);
                slider.setCancelable(true);
                slider.show();

                break;
        }
    }

    private void showCalendarDialog(String calendarEntryTitle, String dateAsString) {
        Bundle args = new Bundle();
        args.putString("calendar_entry_title", calendarEntryTitle);
        args.putString("dialog_message", getString(R.string.car_dialog_calendar_message));
        args.putString("date_string", dateAsString);
        // CalendarEntryDialog receives its title, message and date string through the arguments
        // bundle.
        DialogFragment calendarEntryFragment = (DialogFragment) Fragment.instantiate(this, CalendarEntryDialog.class.getName(), args);
        calendarEntryFragment.show(getFragmentManager(), "");
    }

    @OnClick(R.id.regdate)
    void onRegDateClick() {
        // Registration uses the full-date slider with the long date format and no calendar offer;
        // onSave validates with the same format.
        showDateDialog(mRegDateText, DateFormat.getLongDateFormat(this), false, ALTERNATIVE_DATE_SLIDER, null);
    }

    @OnClick(R.id.nextAU)
    void onInspectionClick() {
        showDateDialog(mInspectionText, new SimpleDateFormat("MMMM yyyy", Locale.getDefault()), true, DATE_SLIDER, getString(R.string.car_calendar_entry_subject_inspection));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture is written into mImagePath under the id-based
        // name, which is "-1mycar.png" for a new car until onSave renames it.
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
            // The handler writes the picture into mImagePath and reports back through onFinished.
            ImageResponseHandler handler = new ImageResponseHandler(this, mImagePath.getPath(), 0, 0, false, 1, mId + IMAGE_FILE_NAME, mId + IMAGE_FILE_NAME);
            handler.setOnResponseListener(this);
            handler.execute(data);
        }
    }

    @Override
    public void onFinished(Bitmap thumbnail, Uri baseUri, Uri thumbUri, int requestCode) {
        // mImageUri is set to the id-based name whatever URIs the handler reports, so loadImage
        // reads the file from mImagePath.
        mImageUri = mId + IMAGE_FILE_NAME;
        loadImage();
    }

    private void loadImage() {
        if (!TextUtils.isEmpty(mImageUri)) {
            String path;

            if (mImageUri.equals(mId + IMAGE_FILE_NAME)) {
                path = new File(mImagePath, mImageUri).getPath();
            } else {
                path = mImageUri;
            }
            String url = URLUtil.isValidUrl(path) ? path : "file://" + path;
            mTopBg.setBackgroundResource(R.color.white);
            Pablo.with(this).load(url).placeholder(R.drawable.personal_placeholder).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit().centerInside().into(mPhotoView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also runs when the picture chooser or viewer covers the activity. A new car may
        // therefore get its row and id before the picture result arrives.
        onSave();
    }

    @Override
    public void onClick(DrawablePosition target) {
        // Only the right-hand drawable opens the UVV information page; other positions are
        // ignored.
        if (target == DrawablePosition.RIGHT) {
            Intent intent = new Intent(this, InformationWebViewActivity.class);
            intent.putExtra("title", "UVV");
            intent.putExtra("baseFileName", "uvv");
            startActivity(intent);
        }
    }

    @OnClick(R.id.vin_button)
    void onVinButtonClick() {
        Bundle args = new Bundle();
        // The dialog receives the current VIN so it can show it.
        args.putString("vin", mVin);
        DialogFragment dialog = (DialogFragment) DialogFragment.instantiate(this, MyCarEditVinDialogFragment.class.getName(), args);
        dialog.show(getFragmentManager(), "MyCarEditVinDialogFragment");
    }

    @Override
    public void onVehicle(Vehicle vehicle, boolean realImage) {
        // A null vehicle changes nothing.
        if (vehicle != null) {
            mVinText.setVisibility(View.VISIBLE);
            mVinButton.setVisibility(View.GONE);
            mVinChecked = true;
            mModelCode = vehicle.model.key;
            mVinText.setText(vehicle.vin);
            mModelText.setText(vehicle.description);
            mModelText.setFocusable(false);
            // A backend image is used only when realImage is set and no photo exists yet. Keeping
            // its URL in mImageUri lets onSave download it under the id-based name. Any error
            // while building the URL or loading it is logged.
            if (realImage) {
                try {
                    String imageUrl = BackendServiceHandler.vehicleImageUrl(vehicle, mPhotoView.getWidth(), mPhotoView.getHeight()).toString();
                    if (TextUtils.isEmpty(mImageUri) && !TextUtils.isEmpty(imageUrl)) {
                        mImageUri = imageUrl;
                        mTopBg.setBackgroundResource(R.color.white);
                        Pablo.with(this).load(mImageUri).placeholder(R.drawable.personal_placeholder).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit().centerInside().into(mPhotoView);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
