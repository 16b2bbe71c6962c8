/*
 * Lets the user remember where the car is parked. The location is stored as two float preferences,
 * together with notes and photo paths, and a map shows a marker at that location and zooms to fit
 * it. A countdown runs to a parking-timer end time held in the shared preference
 * "parking_timer_millis", which SetTimerDialog writes; while the activity is resumed, a preference
 * listener restarts the countdown whenever that key changes. While the scroll view is being
 * dragged, the live map is swapped for a still snapshot image.
 */
package de.daldazo.servicenative.parking;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.location.ExtLocationFragment;
import de.daldazo.servicenative.utils.Utils;
import de.daldazo.servicenative.widget.ChoosePictureImageView;

import java.io.File;

public class ParkingActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        SnapshotScrollView.OnScrollTouchListener,
        GoogleMap.SnapshotReadyCallback,
        OnMapReadyCallback,
        ChoosePictureImageView.OnPhotoListener {

    /**
     * The location lives in two float keys, and onCreate loads it only when both are present, so
     * the 0 defaults there are never used.
     */
    private static final String SP_KEY_LATITUDE = "parking.LATITUDE";
    private static final String SP_KEY_LONGITUDE = "parking.LONGITUDE";
    private static final String SP_KEY_PARKING_NOTES = "parking_notes";
    private static final String SP_KEY_PARKING_IMAGE = "parking_image";
    private static final String SP_KEY_PARKING_BIG = "parking_big";
    private static final String SP_KEY_PARKING_BLUR = "parking_blur";

    /**
     * Photos go into this subfolder of the external files directory, or of the internal files
     * directory when external storage is unavailable.
     */
    public static final String PATH_PARKING_PHOTO = "ParkingPhoto";

    @Bind(R.id.memorizeForgetButton)
    Button mBtnMemorizeForget;

    @Bind(R.id.parkingTimerButton)
    Button mParkingTimerButton;

    @Bind(R.id.parkindTimerText)
    TextView mTimerText;

    @Bind(R.id.routeButton)
    Button mBtnRoute;

    @Bind(R.id.parking_photo)
    ChoosePictureImageView mPhotoView;

    @Bind(R.id.notes)
    EditText mNotesView;

    @Bind(R.id.parkingLayout)
    RelativeLayout mRelativeLayout;

    @Bind(R.id.scrollparking)
    SnapshotScrollView mSnapshotScrollView;

    @Bind(R.id.myLocationView)
    ImageView mMapImage;

    /**
     * This preferences file is shared with SetTimerDialog, which writes the timer end time that
     * this activity reads and listens for.
     */
    private SharedPreferences mPrefs;
    private ExtLocationFragment mLocationFragment;
    /**
     * A null value means no location is remembered. It decides the marker, the route button's
     * visibility and the text of the memorize/forget button.
     */
    private LatLng mCarLocation;
    private CountDownTimer mCountDownTimer;

    /**
     * The timer's absolute end time, in epoch milliseconds. MyCountDownTimer subtracts the current
     * time from it to get the time left.
     */
    private long mEndTime;

    /**
     * This flag is true between onScrollStart and onScrollEnd, and onSnapshotReady uses it to drop
     * snapshots that arrive late.
     */
    private boolean mScrolling;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_memorize);

        // Binding must follow setContentView, because the binder looks the views up in that
        // layout.
        ButterKnife.bind(this);

        setTitle(R.string.parking_title);

        mPrefs = getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE);

        if (mPrefs.contains(SP_KEY_LATITUDE) && mPrefs.contains(SP_KEY_LONGITUDE)) {
            mCarLocation = new LatLng(mPrefs.getFloat(SP_KEY_LATITUDE, 0), mPrefs.getFloat(SP_KEY_LONGITUDE, 0));
        }

        mSnapshotScrollView.setOnScrollTouchListener(this);

        // The cast assumes the layout's fragment is an ExtLocationFragment. Registering as the
        // listener leads to onMapReady, which draws the first marker.
        mLocationFragment = (ExtLocationFragment) getFragmentManager().findFragmentById(R.id.myLocationFragment);
        mLocationFragment.setOnMapReadyListener(this);
        mLocationFragment.disablePopup();

        mPhotoView.setListener(this);

        File path = getExternalFilesDir(PATH_PARKING_PHOTO);

        // getExternalFilesDir returns null when external storage is unavailable, so a folder under
        // the internal files dir is created instead.
        if(path == null){
            path = new File(getFilesDir(), PATH_PARKING_PHOTO);
            path.mkdirs();
        }

        // Concatenating with an empty string turns the File into its path string.
        mPhotoView.setBasePath("" + path);

        loadPhotos();
        loadNotes();
    }

    private void loadNotes() {
        // If no notes have been saved, the field starts empty.
        mNotesView.setText(mPrefs.getString(SP_KEY_PARKING_NOTES, ""));
    }

    private void loadPhotos() {
        String thumb = mPrefs.getString(SP_KEY_PARKING_IMAGE, null);

        if(thumb != null){
            if(!URLUtil.isValidUrl(thumb)) {
                thumb = "file://" + thumb;
            }

            Picasso.with(this).load(thumb).into(mPhotoView);
            mPhotoView.setVisibility(View.VISIBLE);
        } else {
            // With no saved thumbnail the photo view takes no space, until a picture result shows
            // it again.
            mPhotoView.setVisibility(View.GONE);
        }

        String big = mPrefs.getString(SP_KEY_PARKING_BIG, null);
        if(big != null){
            mPhotoView.setBigImagePath(big);
        }
    }


    /**
     * Removes every marker and redraws only the car marker, then zooms. It runs from onMapReady,
     * onMemorize and onForget. Before the map is ready, getMap is null, so the call only logs.
     */
    private void updateMapFragment() {
        if (mLocationFragment.getMap() == null) {
            Log.e("Parking", "Error: mLocationFragment.getMap()==null");
        } else {
            mLocationFragment.getMap().clear();

            if (mCarLocation != null) {
                mBtnRoute.setVisibility(View.VISIBLE);

                mLocationFragment.getMap().addMarker(new MarkerOptions()
                        .position(mCarLocation)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation))
                        .title(getString(R.string.parking_map_popup_title))
                        .anchor(0.5f, 0.5f));
            } else {
                mBtnRoute.setVisibility(View.GONE);
            }

            zoomToContent();
        }
    }

    /**
     * The memorize/forget button is one control whose text follows mCarLocation;
     * onMemorizeForgetButtonClick picks the action by the same test.
     */
    private void updateMapButtons() {
        if (mCarLocation != null) {
            mBtnRoute.setVisibility(View.VISIBLE);
            mBtnMemorizeForget.setText(getString(R.string.parking_button_forget_location));
        } else {
            mBtnRoute.setVisibility(View.GONE);
            mBtnMemorizeForget.setText(getString(R.string.parking_button_remember_location));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered only while resumed. A timer changed or ended while paused is
        // picked up by re-reading the end time below.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        updateMapButtons();
        // When no timer has been set, the end time is 0, so the difference below is negative and
        // the idle display is shown.
        mEndTime = mPrefs.getLong("parking_timer_millis", 0);
        if (mEndTime - System.currentTimeMillis() > 0) {
            // Any earlier timer is cancelled first so that two timers do not both write the text.
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();

            mCountDownTimer = new MyCountDownTimer();
            mCountDownTimer.start();
        } else {
            showTimerIdle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown stops while paused, and onResume rebuilds it from the stored end time.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @OnClick({R.id.editButton, R.id.memorizeForgetButton, R.id.routeButton, R.id.parkingTimerButton})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.editButton:
                onPhotoEditButtonClick();
                break;
            case R.id.memorizeForgetButton:
                onMemorizeForgetButtonClick();
                break;
            case R.id.routeButton:
                onRouteButtonClick();
                break;
            case R.id.parkingTimerButton:
                onTimerButtonClick();
                break;
        }
    }

    private void onRouteButtonClick() {
        // updateMapButtons hides this button whenever mCarLocation is null, so after onResume this
        // click reads a set location.
        Utils.startFailSafeNavigation(this, mCarLocation.latitude, mCarLocation.longitude, true);
    }

    private void onPhotoEditButtonClick() {
        // The request code is returned to onActivityResult, which passes every result on to the
        // photo view.
        mPhotoView.startTakePicture(345);
    }

    private void zoomToContent() {
        // There are three cases: with both locations the camera fits bounds around them; with only
        // one it centres on that location at zoom 18; with neither the camera stays where it is.
        final Location myLocation = mLocationFragment.getMyLocation();

        if (mCarLocation != null && myLocation != null) {
            // Both locations are available => set bounds
            final LatLngBounds.Builder bounds = LatLngBounds.builder();
            bounds.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            bounds.include(mCarLocation);

            mLocationFragment.setMapBounds(bounds.build());

        } else if (mCarLocation != null) {
            mLocationFragment.setMapCenter(mCarLocation, 18);

        } else if (myLocation != null) {
            mLocationFragment.setMapCenter(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 18);
        }
    }

    private void onMemorizeForgetButtonClick() {
        if (mCarLocation != null)
            onForgetClick();
        else
            onMemorize();

    }

    private void onMemorize() {
        // Without a location fix the click does nothing, and the button keeps its "remember" text.
        if (mLocationFragment == null || mLocationFragment.getLocation() == null)
            return;
        mCarLocation = mLocationFragment.getLocation();

        final SharedPreferences.Editor edit = mPrefs.edit();
        // The coordinates are narrowed to float, which is the type putFloat takes.
        edit.putFloat(SP_KEY_LATITUDE, (float) mCarLocation.latitude);
        edit.putFloat(SP_KEY_LONGITUDE, (float) mCarLocation.longitude);
        edit.apply();
        // This tells the Android backup service that the app's data has changed, so it can
        // schedule a backup.
        new BackupManager(this).dataChanged();

        updateMapFragment();
        updateMapButtons();
    }

    private void onForgetClick() {
        // The inflated view is final so the OK listener can read its checkbox when the dialog is
        // confirmed.
        final View dialogView = Utils.getThemedInflater(this).inflate(R.layout.parking_forget_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.parking_dialog_forget_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.parking_checkBox);
                onForget(checkBox.isChecked());
            }
        });
        // Cancel only dismisses the dialog; nothing is removed.
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.show();
    }

    /**
     * The location keys are always removed, and removeNotes also clears the notes (field and key),
     * the photo and blur keys. The photo view is cleared either way.
     */
    private void onForget(boolean removeNotes) {
        mCarLocation = null;

        mPhotoView.clear();
        mPhotoView.setVisibility(View.GONE);

        final SharedPreferences.Editor edit = mPrefs.edit();
        edit.remove(SP_KEY_LATITUDE);
        edit.remove(SP_KEY_LONGITUDE);

        if(removeNotes) {
            // onDestroy writes the field back, so it is emptied too
            mNotesView.setText("");
            edit.remove(SP_KEY_PARKING_NOTES);
            edit.remove(SP_KEY_PARKING_IMAGE);
            edit.remove(SP_KEY_PARKING_BIG);
            edit.remove(SP_KEY_PARKING_BLUR);
        }
        edit.apply();

        // This turns off the animation of sibling views sliding into freed space. Nothing in this
        // class turns it back on.
        mRelativeLayout.getLayoutTransition().disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);

        updateMapFragment();
        updateMapButtons();
    }

    private void onTimerButtonClick() {
        // This reads the same key that SetTimerDialog writes. An end time still in the future
        // offers the cancel dialog; otherwise the set dialog is shown.
        long timerMillis = mPrefs.getLong("parking_timer_millis", 0);
        DialogFragment dialog;
        if (timerMillis > System.currentTimeMillis()) {
            dialog = (DialogFragment) Fragment.instantiate(this, CancelTimerDialog.class.getName());
            dialog.show(getFragmentManager(), "");
        } else {
            dialog = (DialogFragment) Fragment.instantiate(this, SetTimerDialog.class.getName());
            dialog.show(getFragmentManager(), "");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the photo view, which keeps only its own; the view is shown for a
        // picked picture (it is processed once the shown view has a size).
        mPhotoView.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mPhotoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The notes are saved only here, so text typed into the field persists when the activity
        // is destroyed.
        String note = mNotesView.getText().toString();
        mPrefs.edit().putString(SP_KEY_PARKING_NOTES, note).apply();
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to other keys are ignored. This path handles timer changes made while resumed,
        // and onResume handles changes made while paused.
        if ("parking_timer_millis".equals(key)) {
            mEndTime = mPrefs.getLong("parking_timer_millis", 0);

            if (mCountDownTimer != null)
                mCountDownTimer.cancel();

            // An end time already passed, or removed and so read as 0, resets the display to idle.
            if (mEndTime - System.currentTimeMillis() > 0) {
                mCountDownTimer = new MyCountDownTimer();
                mCountDownTimer.start();
            } else {
                showTimerIdle();
            }

        }
    }

    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer() {
            // The duration is the time left at construction, with a tick every
            // TimerManager.INTERVAL_SECOND; building the timer also switches the button to its
            // stop look.
            super(mEndTime - System.currentTimeMillis(), TimerManager.INTERVAL_SECOND);
            mParkingTimerButton.setBackgroundResource(R.drawable.ci_button_orange);

            mParkingTimerButton.setText(R.string.parking_timer_stop_timer);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds are treated as a UTC instant so that %H:%M:%S prints them
            // as a duration: 5,025,000 ms gives 01:23:45. SetTimerDialog's maximum of 23:55 stays
            // under the 24 hours at which %H would wrap.
            Time t = new Time("UTC");
            t.set(mEndTime - System.currentTimeMillis());
            mTimerText.setText(t.format("%H:%M:%S"));

        }

        @Override
        public void onFinish() {
            showTimerIdle();
        }
    }

    /**
     * This is the shared display for no running timer: blue button, "set" text and a zeroed clock.
     */
    private void showTimerIdle() {
        mParkingTimerButton.setBackgroundResource(R.drawable.ci_button_blue);
        mParkingTimerButton.setText(R.string.parking_timer_set_timer);
        mTimerText.setText("00:00:00");
    }

    @Override
    public void onScrollStart() {
        // A still image of the map is requested; once it arrives, it replaces the live map so the
        // scroll view moves a picture.
        mScrolling = true;
        if(mLocationFragment.getMap() != null) {
            mLocationFragment.getMap().snapshot(this);
        }
    }

    @Override
    public void onScrollEnd() {
        mScrolling = false;
        // The snapshot is hidden with INVISIBLE and the live map is shown again, so the layout
        // keeps its size.
        mMapImage.setVisibility(View.INVISIBLE);
        mLocationFragment.getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onSnapshotReady(Bitmap snapshot) {
        // A snapshot that comes after a short scroll ended would hide the live map again.
        if (!mScrolling) {
            return;
        }
        // The image is shown and the live map is hidden without freeing its space, so the scroll
        // position does not jump.
        mMapImage.setVisibility(View.VISIBLE);
        mLocationFragment.getView().setVisibility(View.INVISIBLE);
        mMapImage.setImageBitmap(snapshot);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        updateMapFragment();

        final TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        // The bottom padding is the fragment height minus the logo height, for example 300 px
        // minus 40 px gives 260 px, which lifts the map's logo and camera centre above it.
        googleMap.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.location_fragment_height)
                        - getResources().getDimensionPixelSize(R.dimen.google_logo_height));

    }



    @Override
    public void onPhotoFinished(int request, String thumbPath, String bigPath) {
        // These paths are read back by loadPhotos on the next onCreate and removed by onForget
        // when the notes are cleared too.
        mPrefs.edit()
                .putString(SP_KEY_PARKING_IMAGE, thumbPath)
                .putString(SP_KEY_PARKING_BIG, bigPath)
                .apply();
    }
}
