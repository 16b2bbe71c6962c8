/*
 * Turns incoming push messages into notifications. onMessageReceived copies the message fields
 * into member state. Without a media id it notifies at once and opens the dashboard. With a media
 * id it requests the item list from the backend; the response or cache callback then looks up that
 * item in the local content provider and notifies with a screen chosen by item type. The callbacks
 * read the fields of the latest message. The collapse id is both the PendingIntent request code
 * and the notification id, so messages that share it replace one another.
 */
package de.daldazo.servicenative.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.ItemsContentProvider;
import de.daldazo.servicenative.dashboard.DashboardActivity;
import de.daldazo.servicenative.kiosk.KioskPageSliderActivity;
import de.daldazo.servicenative.kiosk.KioskSectionViewHolderItem;
import de.daldazo.servicenative.kiosk.KioskSymbolActivity;
import de.daldazo.servicenative.model.Item;
import de.daldazo.servicenative.services.ItemImportService;
import de.daldazo.servicenative.utils.BackendRequestHandler;

import java.io.IOException;
import java.util.Locale;

public class VWGcmListenerService extends GcmListenerService implements BackendRequestHandler.RequestListener {

    /**
     * MEDIA_ID - media_id, falls nicht mit-gesendet dann -1
     * TITLE - optional
     * TEXT - optional
     * ICON_URL - optional
     * COLLAPSE_KEY - "do_not_collapse" für eine eigene Notification je Nachricht
     */
    public static final String MEDIA_ID = "media_id";
    public static final String TITLE = "title";
    public static final String TEXT = "alert";
    public static final String ICON_URL = "icon_url";
    public static final String COLLAPSE_KEY = "collapse_key";

    /**
     * State of the last received message, kept for the backend callbacks.
     */
    private long mMediaId;
    private String mTitle;
    private String mText;
    private String mIconUrl;
    private int mCollapseId;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        for (String key : data.keySet()) {
            Log.e("onMessageReceived", "key: " + key + " value: " + data.get(key));
        }

        // A media_id that isn't a number makes parseLong throw out of this method.
        mMediaId = Long.parseLong(data.getString(MEDIA_ID, "-1"));
        mTitle = data.getString(TITLE, null);
        mText = data.getString(TEXT, null);
        mIconUrl = data.getString(ICON_URL, null);

        final String collapseKey = data.getString(COLLAPSE_KEY, "0");
        // The same collapse key always gives the same id, so its notification is replaced; with no
        // key, "0" gives id 48. For "do_not_collapse", Long.hashCode folds the current time in
        // milliseconds into an int, so each message usually gets its own id.
        mCollapseId = "do_not_collapse".equals(collapseKey) ? Long.valueOf(System.currentTimeMillis()).hashCode() : collapseKey.hashCode();

        // Bei gesetzter media_id die Items vom Backend laden
        if (mMediaId > -1) {
            final String deviceCountry = getResources().getString(R.string.device_country);
            // With language "de" the request path ends in /mapBy/ident/de; the country part comes
            // from the device_country resource.
            final String URI = "https://content.example:6080/rest/sa" + deviceCountry + "/items/saappscope/list/appList/mapBy/ident";
            final Uri uri = Uri.parse(URI).buildUpon().appendPath(Locale.getDefault().getLanguage()).build();
            BackendRequestHandler.sendGETRequest(uri, null, 0, false, this);
        } else {
            Bitmap icon = null;
            if (!TextUtils.isEmpty(mIconUrl)) {
                try {
                    // If loading fails, the icon stays null and the notification is shown without
                    // a large icon.
                    icon = Pablo.with(this).load(mIconUrl).get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            final Intent notifyIntent = new Intent(this, DashboardActivity.class);

            // Falls back to the app name when no title was sent.
            buildNotification(
                    notifyIntent,
                    icon,
                    TextUtils.isEmpty(mTitle) ? getString(R.string.common_app_name) : mTitle,
                    mText);
        }
    }

    @Override
    public void onHandleResponse(String responseString, int what) {
        // Stores the fetched items locally first, so createItem can find the item by its id.
        ItemImportService.insert(this, responseString);

        buildItemNotification();
    }

    @Override
    public void onHandleCache(String response, int what) {
        // Uses the locally stored items as they are, without importing anything.
        buildItemNotification();
    }

    @Override
    public void onHandleError(String response, Throwable e, int what) {
        // Errors are only logged; no notification is shown.
        Log.e("onHandleResponse", "response: " + response, e);
    }

    private void buildItemNotification() {
        final Item item = createItem();
        if (item != null) {
            Bitmap icon = null;
            try {
                // The message's icon_url wins over the item's thumbnail.
                String url = TextUtils.isEmpty(mIconUrl) ? item.thumbnail : mIconUrl;
                icon = Pablo.with(this).load(url).get();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent notifyIntent = null;
            // A missing type becomes "null" and so takes the default branch.
            switch (String.valueOf(item.type)) {
                case "document":
                    notifyIntent = new Intent(this, KioskPageSliderActivity.class);
                    notifyIntent.putExtra("TITLE", item.title);
                    notifyIntent.putExtra("THUMBNAIL", item.thumbnail);
                    notifyIntent.putExtra("DESCRIPTION", item.description);
                    notifyIntent.putExtra(KioskSectionViewHolderItem.KEY_PAGE_URLS, item.pngs);
                    break;
                case "symbol":
                default:
                    // As in the kiosk, every type other than document and link opens the symbol screen.
                    notifyIntent = new Intent(this, KioskSymbolActivity.class);
                    notifyIntent.putExtra("TITLE", item.title);
                    notifyIntent.putExtra("THUMBNAIL", item.thumbnail);
                    notifyIntent.putExtra("DESCRIPTION", item.description);
                    notifyIntent.putExtra(KioskSectionViewHolderItem.KEY_SHORT_DESCRIPTION, item.short_description);
                    break;
                // Java matches a switch by value, not by order, so "link" reaches this case even
                // though it follows default.
                case "link":
                    notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                    break;
            }

            // The message title and text win over the item's title and short description when they
            // are set.
            buildNotification(
                    notifyIntent,
                    icon,
                    TextUtils.isEmpty(mTitle) ? item.title : mTitle,
                    TextUtils.isEmpty(mText) ? item.short_description : mText);
        } else {
            // No local item has this id, so no notification is shown.
            Log.e("missing item", "id : " + mMediaId);
        }
    }

    private Item createItem() {
        Item item = null;

        // Looks up the row whose _ID equals the media id and reads only the first one. A null
        // cursor or no row yields null, and any cursor is closed.
        final String selection =  BaseColumns._ID + " =?";
        final String[] selectionArgs = { "" + mMediaId };
        final Cursor cursor = getContentResolver().query(Uri.withAppendedPath(ItemsContentProvider.CONTENT_URI, "items"), null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new Item(cursor);
            }
            cursor.close();
        }

        return item;
    }

    private void buildNotification(Intent notifyIntent, Bitmap icon, String title, String text) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_UPDATE_CURRENT with the collapse id as request code means a newer message with the
        // same id swaps in its own intent extras.
        final PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, mCollapseId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(notifyPendingIntent)
                .setContentTitle(title)
                .setAutoCancel(true);

        // BigTextStyle lets long text expand; without text only the title is shown.
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text)
                   .setStyle(new Notification.BigTextStyle().bigText(text));
        }

        if (icon != null) {
            builder.setLargeIcon(icon);
        }

        // The accent color exists only from Lollipop; from Marshmallow getColor also takes the
        // theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final int color;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.blue_500, getTheme());
            } else {
                color = getResources().getColor(R.color.blue_500);
            }

            builder.setColor(color);
        }

        notificationManager.notify(mCollapseId, builder.build());
    }
}
