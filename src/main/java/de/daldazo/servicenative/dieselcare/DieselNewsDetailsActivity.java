/*
 * Shows one diesel news item, fetched by DieselNewsDetailsLoader from the URL passed as
 * DIESEL_NEWS_URL, with its date, headline, text and a media frame holding a video, an image or
 * nothing. Video thumbnails and stream URLs come back later from ThumbUrlTask and VideoUrlTask.
 * Each callback carries a sig that is compared with the current item's video id, so answers for an
 * earlier item are dropped. Playback runs in mVideo under FullscreenMediaController, which can
 * pass the URI to VideoActivity, and a failed video fetch offers a retry that reruns onPlayClick.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.BaseActivity;
import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.content.DieselNewsDetailsLoader;
import de.daldazo.servicenative.dieselcare.model.DieselNews;
import de.daldazo.servicenative.dieselcare.video.FullscreenMediaController;
import de.daldazo.servicenative.dieselcare.video.ThumbUrlTask;
import de.daldazo.servicenative.dieselcare.video.VideoActivity;
import de.daldazo.servicenative.dieselcare.video.VideoUrlTask;

public class DieselNewsDetailsActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<DieselNews>, ThumbUrlTask.ThumbUrlListener,
		VideoUrlTask.VideoUrlListener, FullscreenMediaController.OnMediaControllerInteractionListener,
		View.OnClickListener {

	public static final String DIESEL_NEWS_URL = "diesel_news_url";

	@Bind(R.id.date)
	TextView mDate;

	@Bind(R.id.header)
	TextView mHeader;

	@Bind(R.id.text)
	TextView mText;

	@Bind(R.id.image)
	ImageView mImage;

	@Bind(R.id.play)
	ImageView mPlay;

	@Bind(R.id.video)
	VideoView mVideo;

	@Bind(R.id.frame)
	View mFrame;

	/**
	 * Set only by a non-null load; the task callbacks and onPlayClick dereference it, so they rely
	 * on a load having finished.
	 */
	private DieselNews mDieselNews;

	private FullscreenMediaController mMediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diesel_news_details);

		ButterKnife.bind(this);

		mMediaController = new FullscreenMediaController(this);
		mVideo.setMediaController(mMediaController);

		setTitle(R.string.diesel_care_news_title);

		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<DieselNews> onCreateLoader(int id, Bundle args) {
		// A missing extra hands a null URL to the loader.
		return new DieselNewsDetailsLoader(this, getIntent().getStringExtra(DIESEL_NEWS_URL));
	}

	@Override
	public void onLoadFinished(Loader<DieselNews> loader, DieselNews dieselNews) {
		if (dieselNews != null) {

			mDieselNews = dieselNews;

			mDate.setText(getString(R.string.diesel_care_news_date_s, dieselNews.date));
			mHeader.setText(Html.fromHtml(dieselNews.teaser.headline));

			// Prefers the copy of the first content block and falls back to the teaser copy when
			// content is null or empty or that copy is empty.
			mText.setText(Html.fromHtml(
					dieselNews.content != null && !dieselNews.content.isEmpty()
							&& !TextUtils.isEmpty(dieselNews.content.get(0).copy) ?
							dieselNews.content.get(0).copy : dieselNews.teaser.copy)
			);

			// Stop previous video if it was played:
			mVideo.stopPlayback();

			// Order of cases matters: null content hides the frame even when a video id or image
			// exists, and a video wins over an image. Example: content present, video id "abc",
			// empty image URL, so the frame, play, image and video views are shown and a thumbnail
			// is requested.
			if (dieselNews.content == null) {

				// Hide frame if there is no content:
				mFrame.setVisibility(View.GONE);

			} else if (!TextUtils.isEmpty(dieselNews.getVideoId())) {

				// Show video if available:
				mFrame.setVisibility(View.VISIBLE);
				mPlay.setVisibility(View.VISIBLE);
				mImage.setVisibility(View.VISIBLE);
				// Clears the picture left by a previous load before the new one arrives.
				mImage.setImageResource(android.R.color.transparent);
				mVideo.setVisibility(View.VISIBLE);

				// A news image serves as the video poster; only without one is a thumbnail fetched
				// for the video id.
				if (!TextUtils.isEmpty(mDieselNews.getImageUrl(this))) {
					Pablo.with(this)
							.load(mDieselNews.getImageUrl(this))
							.into(mImage);
				} else {
					// The answer reaches onThumbUrl or onThumbError with the video id as sig.
					ThumbUrlTask.start(this, dieselNews.getVideoId(), this);
				}

			} else if (!TextUtils.isEmpty(dieselNews.getImageUrl(this))) {

				// Show image if available:
				mFrame.setVisibility(View.VISIBLE);
				mPlay.setVisibility(View.GONE);
				mImage.setVisibility(View.VISIBLE);
				// Clears the picture left by a previous load before the new one arrives.
				mImage.setImageResource(android.R.color.transparent);
				mVideo.setVisibility(View.GONE);

				Pablo.with(this)
						.load(mDieselNews.getImageUrl(this))
						.into(mImage);

			} else {

				// Hide frame if neither video nor image is available:
				mFrame.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<DieselNews> loader) {

	}

	@Override
	public void onThumbUrl(Uri url, String sig) {
		// Show image only if sig is valid:
		if (sig.equals(mDieselNews.getVideoId())) {
			// The thumbnail is fitted and center-cropped, unlike the news image loaded in
			// onLoadFinished.
			Pablo.with(this)
					.load(url)
					.fit().centerCrop()
					.into(mImage);
		}
	}

	@Override
	public void onThumbError(String sig) {
		// Hide frame only if sig is valid:
		if (sig.equals(mDieselNews.getVideoId())) {
			// Without a thumbnail the whole frame is hidden, play button included.
			mFrame.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.play)
	void onPlayClick() {
		// Hidden while the stream URL is fetched; onVideoError shows it again.
		mPlay.setVisibility(View.GONE);

		// The answer reaches onVideoUrl or onVideoError, keyed by the same video id.
		VideoUrlTask.start(this, mDieselNews.getVideoId(), this);
	}

	@Override
	public void onVideoUrl(Uri url, String sig) {
		// Start video playback only if sig is valid:
		if (sig.equals(mDieselNews.getVideoId())) {
			// Registers this activity and the stream URL with the controller, whose fullscreen
			// requests arrive in onRequestFullScreen.
			mMediaController.setListener(this, url);

			// The poster image gives way to the video view before playback starts.
			mImage.setVisibility(View.GONE);
			mVideo.setVisibility(View.VISIBLE);
			mVideo.setVideoURI(url);
			mVideo.start();
		}
	}

	@Override
	public void onVideoError(String sig) {
		// Show error only if sig is valid:
		if (sig.equals(mDieselNews.getVideoId())) {
			mPlay.setVisibility(View.VISIBLE);

			// The retry action uses this activity as its click listener, so tapping it runs
			// onPlayClick again.
			Snackbar.make(mVideo, android.R.string.VideoView_error_text_unknown, Snackbar.LENGTH_LONG)
					.setAction(R.string.common_retry, this)
					.show();
		}
	}

	@Override
	public void onRequestFullScreen(Uri uri) {
		Intent intent = new Intent(this, VideoActivity.class);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Reached from the Snackbar retry action set in onVideoError; it repeats the stream URL
		// fetch.
		onPlayClick();
	}
}
