/*
 * Shows one kiosk entry in a RecyclerView row and opens it on tap. onBindViewHolder stores the
 * item and a weak reference to the activity, then sets visibility by item type. It defers the
 * thumbnail load to the next pre-draw, so the measured size of the image view can be added to the
 * thumbnail URL. Tapping a "link" item shows LeaveDialogFragment. Other types start
 * KioskPageSliderActivity or KioskSymbolActivity and pass the item's data as Intent extras under
 * the KEY_ constants. When a thumbnail load fails, a locally stored file is used instead if one
 * exists.
 */
package de.daldazo.servicenative.kiosk;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.model.Item;
import de.daldazo.servicenative.model.ThumbnailStore;
import de.daldazo.servicenative.services.ConnectionCheckService;

import java.io.File;
import java.lang.ref.WeakReference;

public class KioskSectionViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener,
        ViewTreeObserver.OnPreDrawListener {

    public static final String KEY_PAGE_URLS = "PAGE_URLS";
    public static final String KEY_THUMBNAIL = "THUMBNAIL";
    /**
     * This marker is stored in item.thumbnail when the item has none. It selects the placeholder
     * drawable and is passed on as a null extra.
     */
    public static final String DEFAULT_IMAGE = "default";
    public static final String KEY_SHORT_DESCRIPTION = "KEY_SHORT_DESCRIPTION";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_DESCRIPTION = "DESCRIPTION";

    @Bind(R.id.image)
    ImageView mImage;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.short_description)
    TextView mShortDescription;

    /**
     * The reference is weak, so the holder does not keep a finished activity alive. onClick does
     * nothing once the reference is cleared.
     */
    WeakReference<Activity> mReference;
    Item mItem;

    public KioskSectionViewHolderItem(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        itemView.setOnClickListener(this);
    }

    public void onBindViewHolder(Activity activity, Item item) {
        this.mReference = new WeakReference<>(activity);
        this.mItem = item;

        // "document" and "link" show the title and description. "symbol" shows only the image, on
        // a different background. Any other type makes the whole row invisible, but the row is
        // still bound below.
        if (("document".equals(mItem.type)) || ("link".equals(item.type))) {
            itemView.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mShortDescription.setVisibility(View.VISIBLE);
            mImage.setBackgroundResource(R.drawable.kiosk_item_image_bg);
        } else if ("symbol".equals(mItem.type)) {
            itemView.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            mShortDescription.setVisibility(View.GONE);
            mImage.setBackgroundResource(R.drawable.kiosk_symbols_item_image_bg);
        } else {
            itemView.setVisibility(View.INVISIBLE);
        }

        // Texts are set for every type, even when they are hidden.
        mTitle.setText(item.title);
        mShortDescription.setText(item.short_description);

        // The item itself is changed; onClick passes no thumbnail extra for the marker.
        if (item.thumbnail == null) {
            item.thumbnail = DEFAULT_IMAGE;
        }


        // The tag holds the thumbnail that was last bound, so a recycled holder rebound to the
        // same thumbnail skips the reload. The load is deferred to pre-draw so that getWidth and
        // getHeight return the laid-out size.
        if (!item.thumbnail.equals(mImage.getTag())) {
            mImage.setVisibility(View.VISIBLE);
            mImage.setTag(item.thumbnail);
            mImage.getViewTreeObserver().addOnPreDrawListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        // Both a tap before any bind and a tap after the activity is gone do nothing.
        Activity activity = mReference == null ? null : mReference.get();
        if (activity != null) {

            if ("link".equals(mItem.type)) {
                Bundle arguments = new Bundle();
                arguments.putString("link", mItem.link);
                DialogFragment dialogFragment = (DialogFragment) DialogFragment
                        .instantiate(activity,
                                LeaveDialogFragment.class.getName(), arguments);
                dialogFragment.show(activity.getFragmentManager(), "LeaveDialogFragment");
            } else {
                // Every non-link type other than "document", including "symbol", opens
                // KioskSymbolActivity.
                Class activityClass = "document".equals(mItem.type)  ? KioskPageSliderActivity.class : KioskSymbolActivity.class;

                Intent intent = new Intent(activity, activityClass);
                intent.putExtra(KEY_TITLE, mItem.title);
                intent.putExtra(KEY_PAGE_URLS, mItem.pngs);
                // The marker is turned back into null, so receivers see no thumbnail instead of
                // the marker string.
                intent.putExtra(KEY_THUMBNAIL, DEFAULT_IMAGE.equals(mItem.thumbnail) ? null : mItem.thumbnail);
                intent.putExtra(KEY_SHORT_DESCRIPTION, mItem.short_description);
                intent.putExtra(KEY_DESCRIPTION, mItem.description);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        // The marker item shows the bundled placeholder drawable, fitted and centered inside the
        // view.
        if(DEFAULT_IMAGE.equals(mItem.thumbnail)) {
            Pablo.with(mReference.get())
                    .load(R.drawable.angeboteplatzhalter)
                    .placeholder(R.drawable.progress_small)
                    .error(android.R.color.transparent)
                    .fit()
                    .centerInside()
                    .into(mImage, new ErrorCallback(mReference.get(), mItem, mImage));

        } else {
            Uri uri;

            // When online, the URL gets the view's pixel size, so a 300x200 view adds
            // width=300&height=200. When offline, the file that ThumbnailStore.createTargetFile
            // names for this thumbnail is loaded instead.
            if(ConnectionCheckService.isConnected(mReference.get())) {
                uri = Uri.parse(mItem.thumbnail).buildUpon()
                        .appendQueryParameter("width", "" + mImage.getWidth())
                        .appendQueryParameter("height", "" + mImage.getHeight())
                        .build();
            } else {
                uri = Uri.fromFile(ThumbnailStore.createTargetFile(mReference.get(), mItem.thumbnail));
            }

            Pablo.with(mReference.get()).load(uri)
                    .placeholder(R.drawable.progress_small)
                    .error(android.R.color.transparent)
                    .into(mImage, new ErrorCallback(mReference.get(), mItem, mImage));
        }

        // The listener removes itself after one use, so each bind starts one load. Returning false
        // cancels the current draw pass.
        mImage.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }

    /**
     * Stores the activity, item and view that were current when the load started. A later rebind
     * of the holder therefore does not change which file this callback falls back to.
     */
    private  class ErrorCallback implements Callback {

        private final Activity mActivity;
        private final Item mItem;
        private final ImageView mImage;

        public ErrorCallback(Activity activity, Item item, ImageView image) {
            mActivity = activity;
            mItem = item;
            mImage = image;
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {
            // On failure, the callback tries the stored file for the same thumbnail. That load has
            // no callback, so if it fails too, the transparent error image stays.
            File file = ThumbnailStore.createTargetFile(mActivity, mItem.thumbnail);
            if(file.exists()) {
                Pablo.with(mActivity).load(file)
                        .placeholder(R.drawable.progress_small)
                        .error(android.R.color.transparent)
                        .into(mImage);
            }
        }
    }
}
