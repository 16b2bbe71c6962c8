package de.daldazo.servicenative.dieselcare.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.daldazo.servicenative.utils.BackendRequestHandler;

/**
 * Background task to retrieve the thumbnail URL.
 */
public class ThumbUrlTask implements Runnable, VideoTokenTask.VideoTokenListener {

    /**
     * Base request shared by every call. appToken and sig are appended per call, so the final URL
     * carries size=large plus those two parameters.
     */
    private static final Uri sThumbUri = Uri
            .parse("https://api.kewego.com/video/getThumbnail?size=large");

    /**
     * Each call starts its own thread. The listener always gets exactly one callback on the main
     * thread, either onThumbUrl or onThumbError, with the same sig.
     */
    public static void start(Context context, String sig, ThumbUrlListener listener) {

        new Thread(new ThumbUrlTask(context, sig, listener)).start();

    }

    /**
     * Listener interface for thumbnail url.
     */
    public interface ThumbUrlListener {
        public void onThumbUrl(Uri uri, String sig);

        public void onThumbError(String sig);
    }

    final Context mContext;
    final String mSig;
    final ThumbUrlListener mListener;

    final SharedPreferences mPrefs;

    public ThumbUrlTask(Context context, String sig, ThumbUrlListener listener) {
        mContext = context;
        mSig = sig;
        mListener = listener;
        // The token is read from and written to default preferences under
        // VideoTokenTask.VIDEO_TOKEN, so it is shared with VideoUrlTask.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Runs worker background thread and calls listener on the UI thread. If
     * the stored token is missing or rejected, will move on to get a new video
     * token and use that to retrieve the thumbnail url.
     */
    @Override
    public void run() {
        // check if we have a token
        String token = mPrefs.getString(VideoTokenTask.VIDEO_TOKEN, null);
        // A stored token is reused only if a HEAD request on the built URL succeeds; otherwise a
        // fresh token is fetched.
        if (token != null) {
            final Uri uri = sThumbUri.buildUpon().appendQueryParameter("appToken", token)
                    .appendQueryParameter("sig", mSig).build();
            // token exist but not validated yet !
            if (BackendRequestHandler.testHeadRequest(uri, null)) {
                // this token have been validated ! call listener
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onThumbUrl(uri, mSig);

                    }
                });
                // Returning here keeps a token request from starting after the cached token was
                // accepted.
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
        final Uri uri = sThumbUri.buildUpon().appendQueryParameter("appToken", token)
                .appendQueryParameter("sig", mSig).build();

        if (BackendRequestHandler.testHeadRequest(uri, null)) {
            // Only a token that passed the HEAD check is stored, so a rejected token never
            // replaces the cached one.
            mPrefs.edit().putString(VideoTokenTask.VIDEO_TOKEN, token).apply();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onThumbUrl(uri, mSig);

                }
            });
        } else {
            // A rejected fresh token ends in an error with no further token request, so there is
            // no retry loop.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onThumbError(mSig);

                }
            });
        }
    }

    @Override
    public void onError() {
        // Token fetch failures are also reported on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onThumbError(mSig);

            }
        });
    }
}
