/*
 * Displays the outcome of a VIN check: a picture and specs of the vehicle, recall texts whose
 * colours, labels and visibility depend on the affection flags, and an optional video. Results
 * arrive through listener callbacks, which store the vehicle and the affection in fields that the
 * click handlers read later. The video area switches between a thumbnail with a play button and a
 * playing VideoView, and pausing the activity returns it to the thumbnail. Buttons open a
 * pre-filled dealer search, the FAQ and a full-screen player.
 */
package de.daldazo.servicenative.dieselcare;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dealersearch.DealerSearchActivity;
import de.daldazo.servicenative.dieselcare.jar.BackendServiceHandler;
import de.daldazo.servicenative.dieselcare.jar.model.Affection;
import de.daldazo.servicenative.dieselcare.jar.model.Vehicle;
import de.daldazo.servicenative.dieselcare.video.FullscreenMediaController;
import de.daldazo.servicenative.dieselcare.video.ThumbUrlTask;
import de.daldazo.servicenative.dieselcare.video.VideoActivity;
import de.daldazo.servicenative.dieselcare.video.VideoUrlTask;
import de.daldazo.servicenative.mycar.Person;

/**
 * Shows the result of a VIN lookup. Each step starts the next: onCreate starts VehicleTask,
 * onVehicle starts IssueTask with the same VIN, and onIssue fills in the texts. The video is
 * only fetched once play is tapped.
 */
public class VINResultActivity extends BaseActivity
        implements VehicleTask.VehicleListener, IssueTask.IssueListener, ThumbUrlTask.ThumbUrlListener,
        VideoUrlTask.VideoUrlListener, MediaPlayer.OnErrorListener,
        FullscreenMediaController.OnMediaControllerInteractionListener, View.OnClickListener {

    /**
     * Intent extra key for the VIN to check. onFAQClick passes the VIN on under the same literal
     * value.
     */
    public static final String VIN = "vin";
    /**
     * Taken from the launching intent in onCreate; it is null when the extra is missing.
     */
    private String mVin;
    /**
     * Null until onVehicle runs; onAppointClick reads its description, mkb and vin fields.
     */
    private Vehicle mVehicle;
    @Bind(R.id.image) ImageView mImage;
    @Bind(R.id.car_specs) TextView mCarSpecs;
    @Bind(R.id.top_header) TextView mTopHeader;
    @Bind(R.id.top_text) TextView mTopText;
    @Bind(R.id.signature) TextView mSignatureText;
    @Bind(R.id.appointment_button) Button mAppointmentButton;
    @Bind(R.id.bottom_header) TextView mBottomHeader;
    @Bind(R.id.bottom_text) TextView mBottomText;
    @Bind(R.id.faq_button) TextView mFAQButton;
    @Bind(R.id.video) VideoView mVideoView;
    @Bind(R.id.thumb) ImageView mThumbView;
    @Bind(R.id.play) ImageView mPlayView;
    @Bind(R.id.video_layout) View mVideoLayout;
    /**
     * Null until onIssue runs, which is why onPlayClick and onFAQClick check it first.
     */
    private Affection mAffection;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diesel_care_vin_result_activity);
        // Binding has to happen after setContentView and before any bound field is used, starting
        // with mVideoView on the next line.
        ButterKnife.bind(this);
        mVideoView.setOnErrorListener(this);
        setTitle(R.string.diesel_care_vin_result_title);
        Intent intent = getIntent();
        mVin = intent.getStringExtra(VIN);
        VehicleTask.start(mVin, this);
    }

    @Override
    public void onVehicle(String vin, final Vehicle vehicle, boolean hasModelImage) {
        mVehicle = vehicle;
        // Before layout the image view has zero width and height, so the URL is built in a
        // pre-draw callback once real sizes exist. The listener stays registered and retries on
        // every frame until a non-empty URL is produced or an exception ends the attempt.
        // Returning true lets each frame draw normally.
        mImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    String imageUrl = BackendServiceHandler.vehicleImageUrl(vehicle, mImage.getWidth(), mImage.getHeight()).toString();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        mImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        Pablo.with(VINResultActivity.this).load(imageUrl).into(mImage);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The digits are minimum field widths, not argument positions. Values print in order, and
        // a value shorter than its width gets spaces on the left; for example, a one-character
        // model year is padded to two characters.
        mCarSpecs.setText(String.format("%1s %2s %3s", vehicle.description, vehicle.modelYear, vehicle.vin));
        // The issue lookup only starts once the vehicle has arrived, and it uses the VIN handed
        // back by the callback.
        IssueTask.start(vin, this);
    }

    /**
     * On failure the chain stops here: no issue lookup is started, and the result views keep their
     * layout defaults.
     */
    @Override
    public void onVehicleError(String vin) {
    }

    @Override
    public void onIssue(String vin, final Affection affection) {
        mAffection = affection;

        //Thumbnail
        if (null != mAffection.affectionContent.video && mAffection.affectionContent.video.size() > 0) {
            final String videoId = mAffection.affectionContent.video.get(0).videoId;
            String thumbUrl = mAffection.affectionContent.getImageUrl(this);
            mVideoLayout.setVisibility(View.VISIBLE);
            // A stored image URL is loaded directly. Without one, the thumbnail is requested for
            // the first video id, and the result comes back in onThumbUrl or onThumbError.
            if (TextUtils.isEmpty(thumbUrl)) {
                ThumbUrlTask.start(this, videoId, this);
            } else {
                Pablo.with(this).load(thumbUrl).into(mThumbView);
            }
        }

        // Appointments can only be booked for an affected vehicle.
        mAppointmentButton.setEnabled(affection.affected);

        if (affection.affectionContent.headline != null) {
            mTopHeader.setText(Html.fromHtml(affection.affectionContent.headline));
        }
        if (affection.affectionContent.copy != null) {
            mTopText.setText(Html.fromHtml(affection.affectionContent.copy));
        }
        if (affection.affectionContent.signature.copy != null) {
            mSignatureText.setText(Html.fromHtml(affection.affectionContent.signature.copy));
        }

        // Order matters. The flags are checked as not affected, then repaired, then active, so an
        // affected vehicle that is both repaired and active shows green. Only the active case
        // makes the appointment button visible. The last branch covers an affected vehicle that is
        // neither repaired nor active.
        if (!affection.affected) {
            mCarSpecs.setTextColor(getResources().getColor(R.color.green_500));
            mBottomHeader.setVisibility(View.GONE);
            mBottomText.setVisibility(View.GONE);
            mFAQButton.setText(R.string.diesel_care_vin_check_faq_button);
        } else if (affection.repaired) {
            mCarSpecs.setTextColor(getResources().getColor(R.color.green_500));
            mBottomHeader.setVisibility(View.GONE);
            mBottomText.setVisibility(View.GONE);
            mFAQButton.setVisibility(View.VISIBLE);
            mFAQButton.setText(R.string.diesel_care_vin_check_faq_button);
        } else if (affection.active) {
            mCarSpecs.setTextColor(getResources().getColor(R.color.red_500));
            mFAQButton.setVisibility(View.VISIBLE);
            mFAQButton.setText(R.string.diesel_care_vin_result_faq_button);
            mAppointmentButton.setVisibility(View.VISIBLE);
            mBottomHeader.setText(R.string.diesel_care_vin_result_affected_active_title);
            mBottomText.setText(R.string.diesel_care_vin_result_affected_active_message);
        } else {
            mFAQButton.setText(R.string.diesel_care_vin_check_faq_button);
            mCarSpecs.setTextColor(getResources().getColor(R.color.red_500));
            mFAQButton.setVisibility(View.VISIBLE);
            mBottomHeader.setText(R.string.diesel_care_vin_result_affected_inactive_title);
            mBottomText.setText(R.string.diesel_care_vin_result_affected_inactive_message);
        }
    }

    @Override
    public void onIssueError(String vin) {
    }

    @OnClick(R.id.appointment_button) void onAppointClick() {
        Intent intent = new Intent(this, DealerSearchActivity.class);
        // get user data from shared preferences to pre-fill email
        String salutation = "";
        // The stored profile is JSON read with Gson. An absent key falls back to an empty object,
        // which gives a Person whose fields keep their default values.
        SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREFERENCE_FILE", MODE_PRIVATE);
        String jsonPerson = sharedPreferences.getString("SP_KEY_USER_DATA", "{}");
        Person person = new Gson().fromJson(jsonPerson, Person.class);
        // The contact heading is added only when at least one of full name, phone and mobile is
        // present, and each following part ends with a newline.
        if (!TextUtils.isEmpty(person.getFullName()) || !TextUtils.isEmpty(person.phone) || !TextUtils.isEmpty(person.mobile)) {
            salutation += getString(R.string.diesel_care_vin_result_email_contact);
        }
        // Salutation values start at 1, and zero means none set. Example: salutation 2 with a
        // non-empty name appends the second entry of profile_salutations.
        if (person.salutation > 0 && !TextUtils.isEmpty(person.name)) {
            salutation += getResources().getStringArray(R.array.profile_salutations)[person.salutation - 1] + "\n";
        }
        if (!TextUtils.isEmpty(person.getFullName())) {
            salutation += person.getFullName() + "\n";
        }
        if (!TextUtils.isEmpty(person.phone)) {
            salutation += person.phone + "\n";
        }
        if (!TextUtils.isEmpty(person.mobile)) {
            salutation += person.mobile + "\n";
        }
        // Subject and body go to the dealer search as standard email extras. The body embeds the
        // contact block built above as its last argument.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.diesel_care_vin_result_email_subject_s, mVehicle.description, mVehicle.vin));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.diesel_care_vin_result_email_text_s, mVehicle.description, mVehicle.mkb, mVehicle.vin, salutation));
        startActivity(intent);
    }

    @OnClick(R.id.play) void onPlayClick() {
        // Nothing to play before the result has arrived.
        if (mAffection == null) {
            return;
        }
        // The play button stays hidden while the video URL is fetched. onVideoError and onError
        // show it again.
        mPlayView.setVisibility(View.GONE);
        // Plays the same first video whose thumbnail onIssue loaded.
        final String videoId = mAffection.affectionContent.video.get(0).videoId;
        VideoUrlTask.start(this, videoId, this);
    }

    @OnClick(R.id.faq_button) void onFAQClick() {
        final Intent intent = new Intent(this, FaqActivity.class);
        // The VIN is passed to the FAQ only for an active recall that is not yet repaired; before
        // the result has arrived the FAQ opens without it.
        if (mAffection != null && mAffection.active && !mAffection.repaired) {
            intent.putExtra("vin", mVin);
        }
        startActivity(intent);
    }

    @Override
    public void onThumbUrl(Uri thumbUrl, String sig) {
        Pablo.with(this).load(thumbUrl).into(mThumbView);
    }

    @Override
    public void onThumbError(String sig) {
        // Without a thumbnail the whole video area is hidden, so play cannot be tapped.
        mVideoLayout.setVisibility(View.GONE);
    }

    @Override
    public void onVideoUrl(Uri url, String sig) {
        // Swaps the thumbnail for the player. The controller keeps the URL so that a full-screen
        // request can hand it on to VideoActivity.
        mThumbView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        FullscreenMediaController mediaController;
        mediaController = new FullscreenMediaController(this);
        mediaController.setListener(this, url);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.setVideoURI(url);
        mVideoView.start();
    }

    @Override
    public void onVideoError(String sig) {
        mPlayView.setVisibility(View.VISIBLE);
        // The retry action uses this activity as its click listener, so tapping it re-runs
        // onPlayClick through onClick.
        Snackbar.make(mVideoView, android.R.string.VideoView_error_text_unknown, Snackbar.LENGTH_LONG).setAction(R.string.common_retry, this).show();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPlayView.setVisibility(View.VISIBLE);
        // Returning false leaves the error unhandled here, so VideoView applies its own error
        // handling after the play button is shown again.
        return false;
    }

    @Override
    public void onRequestFullScreen(Uri uri) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen resets the video area to thumbnail and play button. Playback after
        // returning fetches the URL again through onPlayClick.
        mThumbView.setVisibility(View.VISIBLE);
        mPlayView.setVisibility(View.VISIBLE);
        mVideoView.suspend();
        mVideoView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        onPlayClick();
    }

}
