/*
 * Edits the user's profile, stored as a single JSON string in private shared preferences. onCreate
 * binds the views, prepares the photo directory and the salutation adapter, then loadUserdata
 * fills the views from the stored JSON. If the stored photo path needs storage permission, it
 * requests that first. onSave rebuilds the whole record from the current views, leaves out fields
 * that validation marked as errors, writes it and tells the backup service. It runs when a field
 * loses focus, on back, and after a new photo has been processed. A new photo goes through the
 * chooser dialog, onActivityResult and ImageResponseHandler, which leads to onFinished.
 */
package de.daldazo.servicenative.mycar;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.PictureChooserDialogFragment;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.utils.HintArrayAdapter;
import de.daldazo.servicenative.utils.ImageResponseHandler;
import de.daldazo.servicenative.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalEditActivity extends BaseActivity implements ImageResponseHandler.OnResponseListener {

    /**
     * Passed to the chooser dialog in its arguments; onActivityResult only handles results
     * carrying this code.
     */
    private static final int CAMERA_PIC_REQUEST = 1;
    public static final String PERSONAL_PHOTO = "PersonalPhoto";
    /**
     * When mImageUri equals this name, the photo is this file inside mImagePath. Any other
     * non-empty value is treated as a full file path.
     */
    public static final String IMAGE_FILE_NAME = "me.png";

    @Bind(R.id.salutation)
    Spinner mSalutationSpinner;
    @Bind(R.id.firstName)
    TextView mFirstNameText;
    @Bind(R.id.name)
    TextView nameText;
    @Bind(R.id.street)
    TextView streetText;
    @Bind(R.id.zip)
    TextView zipText;
    @Bind(R.id.city)
    TextView cityText;
    @Bind(R.id.phone)
    TextView phoneText;
    @Bind(R.id.mobile)
    TextView mobileText;
    @Bind(R.id.email)
    TextView emailText;
    @Bind(R.id.deaf)
    CheckBox deafButton;
    @Bind(R.id.personal_photo)
    ImageView mPhotoView;

    private SharedPreferences prefs;

    private File mImagePath;
    private String mImageUri;
    /**
     * Bound to the same views as the activity in onCreate, so its checks act on the fields shown
     * on screen.
     */
    private PersonalEditValidation mValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_edit);

        mValidation = new PersonalEditValidation();
        // Binding must follow setContentView, because the binder looks the views up in that
        // layout.
        ButterKnife.bind(this);
        ButterKnife.bind(mValidation, this);

        setTitle(R.string.profile_title);

        // getExternalFilesDir returns null when external storage is unavailable. The photo then
        // goes into a directory under internal storage, which mkdirs creates if needed.
        mImagePath = getExternalFilesDir(PERSONAL_PHOTO);
        if (mImagePath == null) {
            mImagePath = new File(getFilesDir(), PERSONAL_PHOTO);
            mImagePath.mkdirs();
        }

        prefs = getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE);

        View deafBox = ButterKnife.findById(this, R.id.deafBox);
        // The box is made visible only when the resource flag is true; otherwise it keeps the
        // visibility set in the layout.
        if (getResources().getBoolean(R.bool.deaf_enabled))
            deafBox.setVisibility(View.VISIBLE);

        ArrayList<String> salutations = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.profile_salutations)));

        HintArrayAdapter<String> adapter = new HintArrayAdapter<String>(this, R.layout.spinner_shown_item_small, salutations);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.setHint(getString(R.string.profile_placeholder_salutation));

        mSalutationSpinner.setAdapter(adapter);

        // Called after the adapter is attached, so the stored salutation index selects an entry in
        // that adapter.
        loadUserdata();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void loadUserdata() {
        // On first start the default empty string is not valid JSON. The constructor throws, and
        // the catch leaves every view as laid out.
        String userdata = prefs.getString("SP_KEY_USER_DATA", "");

        try {
            JSONObject json = new JSONObject(new JSONTokener(userdata));

            // Missing keys fall back to defaults: 0 for the salutation (first position), "" for
            // strings and false for deaf.
            int salutation = json.optInt("salutation");
            String firstName = json.optString("firstName");
            String name = json.optString("name");
            String street = json.optString("street");
            String zip = json.optString("zip");
            String city = json.optString("city");
            String phone = json.optString("phone");
            String mobile = json.optString("mobile");
            String email = json.optString("email");
            boolean deaf = json.optBoolean("deaf");
            mImageUri = json.optString("mImageUri");

            mSalutationSpinner.setSelection(salutation);
            mFirstNameText.setText(firstName);
            nameText.setText(name);
            streetText.setText(street);
            zipText.setText(zip);
            cityText.setText(city);
            phoneText.setText(phone);
            mobileText.setText(mobile);
            emailText.setText(email);
            deafButton.setChecked(deaf);

            if (!TextUtils.isEmpty(mImageUri)) {
                // Permission is asked for only when the path is neither the fixed name nor inside
                // this app's external files directory, on API M or later, with read permission not
                // granted. For example, a path under the app's own external directory loads
                // directly.
                if (!mImageUri.equals(IMAGE_FILE_NAME) && !mImageUri.contains(getExternalFilesDir("") + "")
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // If the user denied before, a rationale dialog is shown; otherwise the system
                    // prompt appears. The request code 0 is not checked when the result arrives.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        DialogFragment dialogFragment = (DialogFragment) OldPhotoPermissionDialogFragment.instantiate(this, OldPhotoPermissionDialogFragment.class.getName());
                        dialogFragment.show(getFragmentManager(), "OldPhotoPermissionDialogFragment");
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    loadImage();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Bounded by both arrays, so a shorter grantResults array cannot cause an index error. The
        // image loads once for each granted read-storage entry.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                loadImage();
            }
        }
    }

    private void loadImage() {
        Log.e("loadImage", "mImageUri: " + mImageUri);
        if (!TextUtils.isEmpty(mImageUri)) {

            File file;

            // Same path resolution as in onPhotoClick: the fixed name maps into mImagePath,
            // anything else is used as a path.
            if (IMAGE_FILE_NAME.equals(mImageUri)) {
                file = new File(mImagePath, IMAGE_FILE_NAME);
            } else {
                file = new File(mImageUri);
            }

            // Caching is turned off because a new photo overwrites the same file. A cached bitmap
            // would keep showing the old picture. fit and centerCrop scale the image to fill the
            // view's measured size.
            Picasso.with(this).load(file)
                    .placeholder(R.drawable.personal_placeholder)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .fit()
                    .centerCrop()
                    .into(mPhotoView);
        }
    }

    /**
     * Rebuilds and replaces the whole record each time. Called on focus loss, on back and after a
     * new photo.
     */
    private void onSave() {
        JSONObject json = new JSONObject();

        try {
            // The error checks below read each view's error state after these calls. A field with
            // an error is left out of the JSON. Because the record is replaced whole, its
            // previously saved value is lost: a bad zip means the next load shows "".
            mValidation.checkEmail();
            mValidation.checkZip();
            mValidation.checkMobile();
            mValidation.checkPhone();

            json.put("salutation", mSalutationSpinner.getSelectedItemPosition());
            json.put("firstName", mFirstNameText.getText().toString());
            json.put("name", nameText.getText().toString());
            json.put("street", streetText.getText().toString());
            if (zipText.getError() == null)
                json.put("zip", zipText.getText().toString());
            json.put("city", cityText.getText().toString());
            if (phoneText.getError() == null)
                json.put("phone", phoneText.getText().toString());
            if (mobileText.getError() == null)
                json.put("mobile", mobileText.getText().toString());
            if (emailText.getError() == null)
                json.put("email", emailText.getText().toString());
            json.put("deaf", deafButton.isChecked());
            // If mImageUri is null, org.json removes the key, and the next load reads it back as
            // "".
            json.put("mImageUri", mImageUri);

            prefs.edit().putString("SP_KEY_USER_DATA", json.toString()).apply();

            // Tells the backup service that the preferences changed, so they can be included in
            // the next backup.
            new BackupManager(this).dataChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.personal_photo)
    public void onPhotoClick() {
        // no photo stored yet, nothing to show
        if (TextUtils.isEmpty(mImageUri))
            return;

        File file;

        if (IMAGE_FILE_NAME.equals(mImageUri)) {
            file = new File(mImagePath, IMAGE_FILE_NAME);
        } else {
            file = new File(mImageUri);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opened as a file URI. If no installed app can handle the intent, the tap does nothing.
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        if (Utils.isIntentResolvable(this, intent))
            startActivity(intent);
    }

    @OnClick(R.id.editButton)
    public void onEditButtonClick() {
        Bundle args = new Bundle();
        args.putInt("REQUEST_CODE", CAMERA_PIC_REQUEST);
        DialogFragment dialogFragment = (DialogFragment) PictureChooserDialogFragment.instantiate(this, PictureChooserDialogFragment.class.getName(), args);
        dialogFragment.show(getFragmentManager(), "PictureChooserDialogFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {

            // The handler writes the result as the fixed file name into mImagePath, passed as a
            // string. onFinished then receives the callback.
            ImageResponseHandler imageResponseHandler = new ImageResponseHandler(this, mImagePath + "", 0, 0, false, 1, IMAGE_FILE_NAME, IMAGE_FILE_NAME);
            imageResponseHandler.setOnResponseListener(this);
            imageResponseHandler.execute(data);
        }
    }

    @Override
    public void onFinished(Bitmap thumbnail, Uri baseUri, Uri thumbUri, int requestCode) {
        // The thumbnail and URIs are ignored; the photo is always reloaded from the fixed file in
        // mImagePath. Saved at once, so the photo stays however the screen is left.
        mImageUri = IMAGE_FILE_NAME;
        // The photo is shown before the record is saved, and both use the fixed file in
        // mImagePath.
        loadImage();
        onSave();
    }

    /**
     * The salutation spinner and the first-name field are not in this list, so their changes are
     * written only when another trigger runs onSave.
     */
    @OnFocusChange({R.id.name, R.id.street, R.id.zip, R.id.city, R.id.phone, R.id.mobile, R.id.email, R.id.deaf})
    public void onFocusChange(boolean hasFocus) {
        if (!hasFocus) {
            onSave();
        }
    }

    @Override
    public void onBackPressed() {
        // The save runs after super.onBackPressed starts finishing the activity; the views are
        // still readable at that point.
        super.onBackPressed();
        onSave();
    }
}
