/*
 * Shows a picture that the user picks through a chooser dialog and opens the full-size image in a
 * viewer when tapped. startTakePicture stores the request code, requires a base path and shows
 * PictureChooserDialogFragment with that code. onActivityResult accepts only successful results
 * for the stored code and hands the intent to an ImageResponseHandler sized to this view. If the
 * view has no size yet, the intent is kept until onSizeChanged reports one. onFinished shows the
 * thumbnail, remembers the full-size URI and reports both URIs to the listener.
 */
package de.daldazo.servicenative.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import de.daldazo.servicenative.PictureChooserDialogFragment;
import de.daldazo.servicenative.utils.ImageResponseHandler;
import de.daldazo.servicenative.utils.Utils;

public class ChoosePictureImageView extends ImageView implements ImageResponseHandler.OnResponseListener,
        View.OnClickListener {

    /**
     * Set by startTakePicture; it filters results in onActivityResult and is passed on to the
     * handler.
     */
    private int mRequestCode;

    private OnPhotoListener mListener;

    /**
     * Must be set through setBasePath before startTakePicture, which otherwise throws
     * IllegalStateException.
     */
    private String mBasePath = null;

    /**
     * Full-size image opened on click; while null, clicks do nothing. Set by onFinished or
     * setBigImagePath.
     */
    private Uri mBigImageUri;
    /**
     * Result held while the view has zero width or height; it is cleared once processed.
     */
    private Intent mData;

    public ChoosePictureImageView(Context context) {
        super(context);
    }

    public ChoosePictureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoosePictureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChoosePictureImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results and results for another request are ignored, e.g. requestCode 7 while
        // mRequestCode is 3.
        if (resultCode != Activity.RESULT_OK || mRequestCode != requestCode) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if(width > 0 && height > 0) {
            startImageResponseHandler(width, height, data);
        }
        else {
            // not laid out yet; processed once the view has a size
            mData = data;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Clearing mData after starting keeps a later resize from processing the same result a
        // second time.
        if(w > 0 && h > 0 && mData != null) {
            startImageResponseHandler(w, h, mData);
            mData = null;
        }
    }

    /**
     * A new handler runs for each result, with the view size as target size; it reports back
     * through onFinished.
     */
    private void startImageResponseHandler(int width, int height, Intent data) {
        ImageResponseHandler imageResponseHandler = new ImageResponseHandler(getContext(), mBasePath,
                width, height, false, mRequestCode);
        imageResponseHandler.setOnResponseListener(this);
        imageResponseHandler.execute(data);
    }
    
    @Override
    public void onFinished(Bitmap thumbnail, Uri baseUri, Uri thumbUri, int requestCode) {

        // Stored so that a later click opens this image.
        mBigImageUri = baseUri;

        setImageBitmap(thumbnail);

        if (mListener != null) {
            mListener.onPhotoFinished(requestCode, thumbUri.toString(), baseUri.toString());
        }
    }

    public void setBigImagePath(String bigImagePath) {
        if (bigImagePath != null) {
            mBigImageUri = Uri.parse(URLUtil.isValidUrl(bigImagePath) ? bigImagePath : "file://" + bigImagePath);
        }
    }

    public void setBasePath(String basePath) {
        mBasePath = basePath;
        // Click handling is registered only here, so the view ignores taps until a base path is
        // set.
        setOnClickListener(this);
    }

    public void setListener(OnPhotoListener listener) {
        mListener = listener;
    }

    public void startTakePicture(int requestCode) {

        // Stored before the base path check, so the code is updated even when the exception is
        // thrown.
        mRequestCode = requestCode;

        if (mBasePath == null) {
            throw new IllegalStateException("Base path can't be null");
        }

        Bundle args = new Bundle();
        args.putInt("REQUEST_CODE", requestCode);
        // The dialog gets the request code under "REQUEST_CODE". The context must be an Activity,
        // or the cast on the next line fails.
        DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(getContext(), PictureChooserDialogFragment.class.getName(), args);
        dialogFragment.show(((Activity) getContext()).getFragmentManager(), "PictureChooserDialogFragment");

    }

    public void clear() {
        setImageBitmap(null);
        // mBigImageUri is kept, so a click still opens the last full-size image.
        destroyDrawingCache();
    }

    public void onViewImageClick() {

        Context context = getContext();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(mBigImageUri, "image/*");
        // Starts the viewer only when Utils.isIntentResolvable accepts the intent; otherwise the
        // tap has no effect.
        if (Utils.isIntentResolvable(context, intent)) {
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBigImageUri != null) {
            onViewImageClick();
        }
    }

    public interface OnPhotoListener {
        void onPhotoFinished(int request, String thumbURI, String originalURI);
    }

}
