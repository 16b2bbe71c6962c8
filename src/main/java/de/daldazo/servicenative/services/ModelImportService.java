/*
 * Fetches the car model list from the backend and replaces the models rows of the items provider
 * with it. handleIntent sends an authenticated GET, and the request handler answers through
 * onHandleResponse, onHandleCache or onHandleError. onHandleResponse parses the body with Gson
 * into a ModelResponse, queues a delete of all models followed by the operations that response
 * builds, and applies them as one batch before broadcasting ACTION_FINISHED. The static
 * sNewDataBase flag makes later cache hits in the same process skip importing once any reply has
 * been handled.
 */
package de.daldazo.servicenative.services;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Headers;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.ItemsContentProvider;
import de.daldazo.servicenative.model.ModelResponse;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <p>Service which fetch for car models.</p>
 *
 */
public class ModelImportService extends ConnectionCheckService implements BackendRequestHandler.RequestListener {

    public static final String ACTION_FINISHED = "de.daldazo.servicenative.ModelImportService.ACTION_FINISHED";
    /**
     * Static and shared in the process; cleared at the start of any reply handling, even one that
     * then fails.
     */
    public static boolean sNewDataBase = true;

    /**
     * <p>Constructor</p>
     */
    public ModelImportService() {
        super("ModelImportService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        String deviceCountry = getResources().getString(R.string.device_country);

        // The base_url format resource is filled in order with the device country, "carmodel", an
        // empty suffix and the language code.
        Uri uri = Uri.parse(getString(
                R.string.base_url, deviceCountry,
                "carmodel", "",
                Locale.getDefault().getLanguage()));
        // The token resource is sent in the X-AUTH-KEY header.
        Headers headers = new Headers.Builder().set("X-AUTH-KEY", getString(R.string.token)).build();
        BackendRequestHandler.sendGETRequest(uri, headers, 0, intent.getBooleanExtra("force", false), this);
    }

    @Override
    public void onHandleResponse(String responseString, int what) {
        // Cleared before parsing, so even a failed reply stops later cache imports.
        sNewDataBase = false;
        Gson gson = new Gson();
        ModelResponse response;
        try {
            // fromJson returns null for an empty body and throws for malformed JSON; both end in
            // the error branch below.
            response = gson.fromJson(responseString, ModelResponse.class);
        } catch (JsonParseException e) {
            response = null;
        }
        if (response == null) {
            // An empty or invalid body leaves the old rows and is reported as an error.
            onHandleError(responseString, new JsonParseException("empty or invalid body"), what);
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Queued before the new rows in the same batch, so the models table is replaced as a
        // whole.
        operations.add(ContentProviderOperation
                .newDelete(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "models"))
                .build());
        operations.addAll(response.createContentProviderOperations());
        try {
            getContentResolver().applyBatch("de.daldazo.service.items", operations);
        } catch (RemoteException | OperationApplicationException e) {
            // A failed batch leaves the old rows and is reported as an error.
            onHandleError(responseString, e, what);
            return;
        }
        // Reached only after the batch succeeded.
        sendBroadcast(new Intent(ACTION_FINISHED));
    }

    @Override
    public void onHandleCache(String responseString, int what) {
        // The cache is imported only until a fresh response has been handled in this process, and
        // onHandleResponse then reports the outcome.
        if (sNewDataBase) {
            onHandleResponse(responseString, what);
        } else {
            sendBroadcast(new Intent(ACTION_FINISHED));
        }
    }

    @Override
    public void onHandleError(String responseString, Throwable e, int what) {
        sendBroadcast(new Intent("de.daldazo.servicenative.ERROR"));
        e.printStackTrace();
    }

    @Override
    protected void onNotConnected(Intent intent) {
        super.onNotConnected(intent);
        sendBroadcast(new Intent("de.daldazo.servicenative.ERROR"));
    }
}
