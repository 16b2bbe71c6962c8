package de.daldazo.servicenative.services;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Headers;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.ItemsContentProvider;
import de.daldazo.servicenative.model.ImportResponse;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <p>Service which fetch for items and their categories.</p>
 */
public class ItemImportService extends ConnectionCheckService implements BackendRequestHandler.RequestListener {

    public static final String ACTION_FINISHED = "de.daldazo.servicenative.ItemImportService.ACTION_FINISHED";
    /**
     * Both flags are static and shared across the process. sError holds the outcome of the latest
     * attempt.
     */
    public static boolean sNewDataBase = true;
    public static boolean sError = false;

    /**
     * <p>Constructor</p>
     */
    public ItemImportService() {
        super("ItemImportService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        String deviceCountry = getResources().getString(R.string.device_country);

        // base_url is filled positionally with country, resource name, path suffix and language.
        Uri uri = Uri.parse(getString(
                R.string.base_url, deviceCountry,
                "appscope", "/mapBy/ident",
                Locale.getDefault().getLanguage()));
        // set() replaces any earlier value of the header instead of adding a second one.
        Headers headers = new Headers.Builder().set("X-AUTH-KEY", getString(R.string.token)).build();
        BackendRequestHandler.sendGETRequest(uri, headers, 0, intent.getBooleanExtra("force", false), this);
    }

    @Override
    public void onHandleResponse(String responseString, int what) {
        try {
            if (!insert(this, responseString)) {
                // A failed batch leaves the old rows and counts as a failed attempt too.
                onHandleError(responseString, new OperationApplicationException("batch failed"), what);
                return;
            }
        } catch (JsonParseException e) {
            // An empty or invalid body leaves the old rows and counts as a failed attempt.
            onHandleError(responseString, e, what);
            return;
        }
        sError = false;
        sNewDataBase = false;
        sendBroadcast(new Intent(ACTION_FINISHED));
    }

    @Override
    public void onHandleCache(String responseString, int what) {
        // The cache is imported only until a fresh response has been handled, and onHandleResponse
        // then reports the outcome. A later cache hit clears sError.
        if (sNewDataBase) {
            onHandleResponse(responseString, what);
        } else {
            sError = false;
            sendBroadcast(new Intent(ACTION_FINISHED));
        }
    }

    @Override
    public void onHandleError(String responseString, Throwable e, int what) {
        sError = true;
        sendBroadcast(new Intent("de.daldazo.servicenative.ERROR"));
        e.printStackTrace();
    }

    @Override
    protected void onNotConnected(Intent intent) {
        super.onNotConnected(intent);
        sendBroadcast(new Intent("de.daldazo.servicenative.ERROR"));
        sError = true;
    }

    /**
     * This is static so a response can be imported with any Context. Items and categories are both
     * cleared and refilled in one batch; a batch failure is logged and answers false. An empty or
     * invalid body throws JsonParseException before anything is changed.
     */
    public static boolean insert(Context context, String responseString) {
        Gson gson = new Gson();
        ImportResponse response = gson.fromJson(responseString, ImportResponse.class);
        if (response == null) {
            throw new JsonParseException("empty body");
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Batch operations run in list order, so both deletes must stay ahead of the inserts.
        operations.add(ContentProviderOperation
                .newDelete(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "items"))
                .build());
        operations.add(ContentProviderOperation
                .newDelete(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "categories"))
                .build());
        operations.addAll(response.createContentProviderOperations(context));
        try {
            context.getContentResolver().applyBatch("de.daldazo.service.items", operations);
            return true;
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            return false;
        }
    }
}
