/*
 * Supplies one zoomable image view per page URL to a ViewPager. Pages whose URL starts with
 * "assets:" are decoded from the app assets on the calling thread. Other pages are loaded through
 * Pablo, with the screen size added as query parameters. A failed network load shows a Snackbar
 * whose retry action repeats the same request.
 */
package de.daldazo.servicenative.kiosk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Pablo;

import de.daldazo.servicenative.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.wissenswerft.widgets.gestureimage.GestureImageView;

public class KioskPageSliderViewPagerAdapter extends PagerAdapter {

    private ArrayList<String> mUrls;

    private Context mContext;


    /**
     * The screen size in pixels is read once, at construction. Rotating the device later does not
     * update it.
     */
    private final int mWidth;
    private final int mHeight;

    public KioskPageSliderViewPagerAdapter(Context context) {
        mContext = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
    }

    public void setValues(ArrayList<String> urls) {
        this.mUrls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the adapter can be used before setValues is called.
        return mUrls != null ? mUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the page object, so an identity check is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GestureImageView itemView;

        // A position past the end of the list returns null and adds nothing to the container.
        if (position >= mUrls.size()) {
            itemView = null;
        } else {
            String pageUrl = mUrls.get(position);
            itemView = new GestureImageView(mContext);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Uri imageUri;

            if (pageUrl.startsWith("assets:")) {
                // substring(7) drops the seven characters of "assets:", so "assets:pdf/p1.png"
                // opens "pdf/p1.png". try-with-resources closes the stream. A read error leaves
                // the page blank and shows no message.
                try (InputStream page = mContext.getAssets().open(pageUrl.substring(7))) {
                    itemView.setImageBitmap(BitmapFactory.decodeStream(page));
                } catch (IOException e) {
                    // ignore
                }
            } else {
                imageUri = Uri.parse(pageUrl).buildUpon()
                        .appendQueryParameter("width", "" + mWidth)
                        .appendQueryParameter("height", "" + mHeight)
                        .build();
                new PicassoHolder(itemView, imageUri).load();
            }

            container.addView(itemView);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Keeps the image view and the full URI so the retry action can reissue exactly the same load.
     * The holder serves as both the load callback and the click listener.
     */
    private static class PicassoHolder implements Callback, View.OnClickListener {

        private ImageView mImageView;
        private Uri mUri;

        private PicassoHolder(ImageView imageView, Uri uri) {
            this.mImageView = imageView;
            this.mUri = uri;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            // The Snackbar is anchored on the page view. Its retry action is this holder, whose
            // onClick calls load again.
            Snackbar snackbar = Snackbar.make(mImageView,
                R.string.common_no_content_message, Snackbar.LENGTH_LONG)
                    .setAction(R.string.common_retry, this);

            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Lets the message wrap to up to six lines instead of the Snackbar's default limit.
            tv.setMaxLines(6);
            snackbar.show();
        }

        @Override
        public void onClick(View v) {
            load();
        }

        public void load() {
            // The holder is passed as the callback, so every failure, including a failed retry,
            // shows a new Snackbar.
            Pablo.with(mImageView.getContext()).load(mUri).into(mImageView, this);
        }
    }
}
