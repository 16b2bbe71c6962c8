package de.daldazo.servicenative.utils;

import android.net.Uri;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Sends the app's backend requests. Every call is synchronous: it blocks the calling thread and
 * calls the listener on that thread before it returns, so it must not run on the main thread.
 */
public class BackendRequestHandler {

    public interface RequestListener {
        void onHandleResponse(String responseString, int what);

        /** A GET answered from the response cache after the server confirmed it unchanged (304). */
        void onHandleCache(String responseString, int what);

        /** A failed request or an answer other than 2xx; the body is null when there was none. */
        void onHandleError(String responseString, Throwable e, int what);
    }

    private static OkHttpClient sClient = new OkHttpClient();

    public static void setOkHttpClient(OkHttpClient client) {
        sClient = client;
    }

    /**
     * With force the server is asked even while a cached answer is still valid.
     */
    public static void sendGETRequest(Uri uri, Headers headers, int what, boolean force, RequestListener listener) {
        Request.Builder builder = newRequest(uri, headers);
        if (force) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        send(builder.get().build(), what, listener);
    }

    public static void sendPOSTRequest(Uri uri, RequestBody body, int what, RequestListener listener) {
        send(newRequest(uri, null).post(body).build(), what, listener);
    }

    public static void sendDeleteRequest(Uri uri, int what, RequestListener listener) {
        send(newRequest(uri, null).delete().build(), what, listener);
    }

    /**
     * The answer's headers, or null when the request failed or was not answered with 2xx.
     */
    public static Headers headRequest(Uri uri, Headers headers) {
        try {
            Response response = sClient.newCall(newRequest(uri, headers).head().build()).execute();
            response.body().close();
            return response.isSuccessful() ? response.headers() : null;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean testHeadRequest(Uri uri, Headers headers) {
        return headRequest(uri, headers) != null;
    }

    private static Request.Builder newRequest(Uri uri, Headers headers) {
        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (headers != null) {
            builder.headers(headers);
        }
        return builder;
    }

    private static void send(Request request, int what, RequestListener listener) {
        String body = null;
        Response response;
        try {
            response = sClient.newCall(request).execute();
            body = response.body().string();
        } catch (IOException | RuntimeException e) {
            listener.onHandleError(body, e, what);
            return;
        }
        if (!response.isSuccessful()) {
            listener.onHandleError(body, new IOException("HTTP " + response.code() + " from " + request.urlString()), what);
        } else if (response.networkResponse() != null && response.networkResponse().code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            listener.onHandleCache(body, what);
        } else {
            listener.onHandleResponse(body, what);
        }
    }
}
