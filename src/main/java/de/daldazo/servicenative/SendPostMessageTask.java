/*
 * Sends one POST request to the backend from an AsyncTask background thread and passes the
 * response text to a listener along with the caller's id. Cached data, fresh responses and errors
 * all arrive through the same onResponse call, so the listener cannot tell them apart.
 */
package de.daldazo.servicenative;

import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.okhttp.RequestBody;

import de.daldazo.servicenative.utils.BackendRequestHandler;

public class SendPostMessageTask extends AsyncTask<Void, Void, Void> {

    final OnResponseListener listener;
    final int id;
    final Uri uri;
    final RequestBody requestBody;

    public SendPostMessageTask(OnResponseListener listener, int id, Uri uri, RequestBody requestBody) {

        this.id = id;
        this.listener = listener;
        this.uri = uri;
        this.requestBody = requestBody;
    }


    @Override
    protected Void doInBackground(Void... params) {

        // The what value is sent as 0 and ignored in the callbacks; the id field identifies the
        // request instead. The listener is called from these callbacks rather than from
        // onPostExecute, so it runs on whichever thread sendPOSTRequest invokes them on.
        BackendRequestHandler.sendPOSTRequest(uri, requestBody, 0, new BackendRequestHandler.RequestListener() {
            @Override
            public void onHandleResponse(String data, int what) {
                listener.onResponse(data, id);
            }

            @Override
            public void onHandleCache(String data, int what) {
                onHandleResponse(data, what);
            }

            @Override
            public void onHandleError(String data, Throwable error, int what) {
                // The listener gets the error's body, or null, so the caller stops waiting.
                error.printStackTrace();
                listener.onResponse(data, id);
            }
        });

        return null;
    }

    public static interface OnResponseListener {
        public void onResponse(String response, int id);
    }
}
