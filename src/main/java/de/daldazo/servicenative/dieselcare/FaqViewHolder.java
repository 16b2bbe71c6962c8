/*
 * Renders one FAQ item as HTML answer text plus an optional media area. Items with a video id show
 * a thumbnail, taken from the item's image URL or fetched by ThumbUrlTask, under a play button.
 * Pressing play fetches the stream URL with VideoUrlTask and plays it inline. The media controller
 * can hand the URI to VideoActivity for full screen. Every async callback compares its sig with
 * the current item's video id, so results meant for a holder's earlier item are ignored after it
 * is rebound. onBind must run before any callback or click, since those read mItem and mActivity.
 */
package de.daldazo.servicenative.dieselcare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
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

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dieselcare.model.FAQItem;
import de.daldazo.servicenative.dieselcare.video.FullscreenMediaController;
import de.daldazo.servicenative.dieselcare.video.ThumbUrlTask;
import de.daldazo.servicenative.dieselcare.video.VideoActivity;
import de.daldazo.servicenative.dieselcare.video.VideoUrlTask;

public class FaqViewHolder extends RecyclerView.ViewHolder implements ThumbUrlTask.ThumbUrlListener, VideoUrlTask.VideoUrlListener, FullscreenMediaController.OnMediaControllerInteractionListener, View.OnClickListener {
    @Bind(R.id.answer) TextView mAnswer;
    @Bind(R.id.image) ImageView mImage;
    @Bind(R.id.play) ImageView mPlay;
    @Bind(R.id.video) VideoView mVideo;
    @Bind(R.id.frame) View mFrame;

    Activity mActivity;
    /**
     * Stays -1 until onBind supplies the adapter position.
     */
    int mPosition = -1;
    FAQItem mItem;
    FullscreenMediaController mMediaController;

    public FaqViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The controller is created once per holder and reused across rebinds.
        mMediaController = new FullscreenMediaController(itemView.getContext());
        mVideo.setMediaController(mMediaController);
    }

    public void onBind(Activity activity, FAQItem item, int position) {
        mActivity = activity;
        mPosition = position;
        mItem = item;
        // A recycled holder may still be playing the previous item's video, so playback is stopped
        // before new content is shown.
        if (mVideo.isPlaying()) {
            mVideo.stopPlayback();
        }
        mAnswer.setText(Html.fromHtml(item.answer));
        mImage.setVisibility(View.VISIBLE);
        // Three cases: a video id gives image plus play button, an image URL alone gives an image
        // without play, and neither hides the whole media area.
        if (!TextUtils.isEmpty(item.getVideoId())) {
            mImage.setVisibility(View.VISIBLE);
            mFrame.setVisibility(View.VISIBLE);
            mPlay.setVisibility(View.VISIBLE);
            mVideo.setVisibility(View.GONE);
            // Clearing the image keeps the previous item's picture from showing while the new one
            // loads.
            mImage.setImageResource(android.R.color.transparent);
            // With no stored image URL, the thumbnail is looked up from the video id and arrives
            // later in onThumbUrl or onThumbError.
            if (TextUtils.isEmpty(item.getImageUrl(mActivity))) {
                ThumbUrlTask.start(itemView.getContext(), item.getVideoId(), this);
            } else {
                Pablo.with(itemView.getContext()).load(item.getImageUrl(mActivity)).into(mImage);
            }
        } else if (!TextUtils.isEmpty(item.getImageUrl(mActivity))) {
            mImage.setVisibility(View.VISIBLE);
            mFrame.setVisibility(View.VISIBLE);
            mPlay.setVisibility(View.GONE);
            mVideo.setVisibility(View.GONE);
            mImage.setImageResource(android.R.color.transparent);
            Pablo.with(itemView.getContext()).load(item.getImageUrl(mActivity)).into(mImage);
        } else {
            mPlay.setVisibility(View.GONE);
            mVideo.setVisibility(View.GONE);
            mImage.setVisibility(View.GONE);
            mFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onThumbUrl(Uri url, String sig) {
        // Example: a holder bound to video A and then rebound to video B drops a late callback
        // whose sig is A.
        if (sig.equals(mItem.getVideoId())) {
            Pablo.with(itemView.getContext()).load(url).fit().centerCrop().into(mImage);
        }
    }

    @Override
    public void onThumbError(String sig) {
        // Without a thumbnail the whole media area is hidden, play button included, so the video
        // cannot be started.
        if (sig.equals(mItem.getVideoId())) {
            mPlay.setVisibility(View.GONE);
            mVideo.setVisibility(View.GONE);
            mImage.setVisibility(View.GONE);
            mFrame.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.play)
    void onPlayClick() {
        // The play button stays hidden until the URL request ends; onVideoError shows it again.
        mPlay.setVisibility(View.GONE);
        VideoUrlTask.start(itemView.getContext(), mItem.getVideoId(), this);
    }

    @Override
    public void onVideoUrl(Uri url, String sig) {
        if (sig.equals(mItem.getVideoId())) {
            // The controller keeps the URL so that a full-screen request can pass the same URI on.
            mMediaController.setListener(this, url);
            mVideo.setVisibility(View.VISIBLE);
            mImage.setVisibility(View.GONE);
            mVideo.setVideoURI(url);
            mVideo.start();
        }
    }

    @Override
    public void onVideoError(String sig) {
        if (sig.equals(mItem.getVideoId())) {
            mPlay.setVisibility(View.VISIBLE);
            // The retry action uses this holder as its click listener, so onClick repeats the URL
            // request through onPlayClick.
            Snackbar.make(mVideo, android.R.string.VideoView_error_text_unknown, Snackbar.LENGTH_LONG).setAction(R.string.common_retry, this).show();
        }
    }

    /**
     * Gives the owner a way to stop inline playback, for example when the row leaves the screen.
     */
    public void close() {
        if (mVideo.isPlaying()) {
            mVideo.stopPlayback();
        }
    }

    @Override
    public void onRequestFullScreen(Uri uri) {
        // Uses the activity from the most recent onBind.
        Intent intent = new Intent(mActivity, VideoActivity.class);
        intent.setData(uri);
        mActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        onPlayClick();
    }
}
