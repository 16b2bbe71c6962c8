package de.daldazo.servicenative.dieselcare.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.daldazo.servicenative.utils.BackendRequestHandler;

/**
 * Background task to retrieve the stream URL.
 */
public class VideoUrlTask implements Runnable, VideoTokenTask.VideoTokenListener {

    /**
     * Base request for the stream. appToken and sig are appended per call to the format=iphone
     * query.
     */
    private static final Uri sStreamUri = Uri
            .parse("https://api.kewego.com/video/getStream?format=iphone");

    /**
     * Starts a new thread per call; listener callbacks are posted to the main thread.
     */
    public static void start(Context context, String sig, VideoUrlListener listener) {

        new Thread(new VideoUrlTask(context, sig, listener)).start();

    }

    /**
     * Listener interface for stream url.
     */
    public interface VideoUrlListener {

        public void onVideoUrl(Uri uri, String sig);

        public void onVideoError(String sig);
    }

    final Context mContext;
    final String mSig;
    final VideoUrlListener mListener;

    final SharedPreferences mPrefs;

    public VideoUrlTask(Context context, String sig, VideoUrlListener listener) {
        mContext = context;
        mSig = sig;
        mListener = listener;
        // Uses the same preference key as ThumbUrlTask, so a token validated by either task is
        // reused by both.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Runs worker background thread and calls listener on the UI thread. If
     * the stored token is missing or rejected, will move on to get a new video
     * token and use that to retrieve the stream url.
     */
    @Override
    public void run() {
        // check if we have a token
        String token = mPrefs.getString(VideoTokenTask.VIDEO_TOKEN, null);
        // A stored token is trusted only after a successful HEAD request on the stream URL; on
        // failure a new token is requested.
        if (token != null) {
            final Uri uri = sStreamUri.buildUpon().appendQueryParameter("appToken", token)
                    .appendQueryParameter("sig", mSig).build();
            // token exist but not validated yet !
            if (BackendRequestHandler.testHeadRequest(uri, null)) {
                // this token have been validated ! call listener
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onVideoUrl(uri, mSig);

                    }
                });
                // Prevents a second token request once the cached token was accepted.
                return;
            }
        }
        // token does not exist or not validated : make a new request
        VideoTokenTask.start(this);

    }

    /**
     * Move on using the retrieved token as video token. Returns error if the
     * token is invalid. Called from video token task background thread.
     *
     * @param token - the returned video token to use
     */
    @Override
    public void onVideoToken(String token) {
        // validate the new token with a HEAD request before calling the listener
        final Uri uri = sStreamUri.buildUpon().appendQueryParameter("appToken", token)
                .appendQueryParameter("sig", mSig).build();

        if (BackendRequestHandler.testHeadRequest(uri, null)) {
            // Only a token that passed the HEAD check is persisted.
            mPrefs.edit().putString(VideoTokenTask.VIDEO_TOKEN, token).apply();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onVideoUrl(uri, mSig);

                }
            });
        } else {
            // A rejected fresh token and a failed token fetch both end in onVideoError with the
            // same sig.
            onError();
        }
    }

    @Override
    public void onError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoError(mSig);

            }
        });
    }
}
