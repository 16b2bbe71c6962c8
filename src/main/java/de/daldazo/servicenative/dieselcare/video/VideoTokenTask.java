package de.daldazo.servicenative.dieselcare.video;

import android.net.Uri;
import android.util.Log;

import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Headers;

import de.daldazo.servicenative.utils.BackendRequestHandler;

/**
 * Background task that retrieves a new video token.
 */
public class VideoTokenTask implements Runnable, BackendRequestHandler.RequestListener {

    /**
     * Preference key shared by ThumbUrlTask and VideoUrlTask for the cached token.
     */
    public static final String VIDEO_TOKEN = "video_token";

    /**
     * Runs on a new thread per call. Listener callbacks come from the request handler's thread,
     * not the main thread.
     */
    public static void start(VideoTokenListener listener) {

        new Thread(new VideoTokenTask(listener)).start();
    }

    /**
     * Listener inteface for video token queries.
     */
    public interface VideoTokenListener {

        /**
         * Called with the video token. The callback is called on the background
         * thread !
         *
         * @param token
         */
        public void onVideoToken(String token);

        public void onError();
    }

    final VideoTokenListener mListener;

    private VideoTokenTask(VideoTokenListener listener) {
        mListener = listener;
    }

    /**
     * Runs the background task to retrieve the token.
     */
    @Override
    public void run() {
        Uri uri = Uri.parse("https://backend.example/servlets/kewegoToken");
        String cred = Credentials.basic("USERNAME", "PASSWORD");
        Headers headers = new Headers.Builder().set("Authorization",cred).build();
        // The id 0 comes back as id in the response callbacks and is not otherwise used here.
        BackendRequestHandler.sendGETRequest(uri, headers, 0, false, this);
    }

    /**
     * Called by {@link de.daldazo.servicenative.utils.BackendRequestHandler} with the token.
     *
     * @param response
     * @param id
     */
    @Override
    public void onHandleResponse(String response, int id) {
        // The whole response body is passed on as the token, with no parsing or trimming.
        mListener.onVideoToken(response);

    }

    @Override
    public void onHandleCache(String response, int id) {
        // A cached response is handled exactly like a fresh one.
        onHandleResponse(response, id);

    }

    @Override
    public void onHandleError(String response, Throwable throwable, int id) {
        Log.e("VideoTokenTask", "response: " + response, throwable);
        // The listener only learns that the request failed; details go to the log.
        mListener.onError();
    }


}
