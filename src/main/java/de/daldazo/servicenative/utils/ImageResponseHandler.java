package de.daldazo.servicenative.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import de.daldazo.servicenative.PictureChooserDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores the picture that the picture chooser brought back (the Uri of a picked image, or the
 * camera file when the result has none) as the base image under the base folder, and with a size
 * given also a thumbnail that fits that size (crop: fills it); then hands both on to the listener
 * on the UI thread. Without a size, the base image is its own thumbnail and no bitmap is handed on.
 */
public class ImageResponseHandler extends AsyncTask<Intent, Void, Boolean> {

    public interface OnResponseListener {
        void onFinished(Bitmap thumbnail, Uri baseUri, Uri thumbUri, int requestCode);
    }

    private static final String TAG = ImageResponseHandler.class.getSimpleName();

    private final Context mContext;
    private final File mBaseFile;
    private final File mThumbFile;
    private final int mWidth;
    private final int mHeight;
    private final boolean mCrop;
    private final int mRequestCode;
    private OnResponseListener mListener;
    private Bitmap mThumbnail;

    /** Stores the pictures under new time-stamped names. */
    public ImageResponseHandler(Context context, String basePath, int width, int height, boolean crop, int requestCode) {
        this(context, basePath, width, height, crop, requestCode, null, null);
    }

    public ImageResponseHandler(Context context, String basePath, int width, int height, boolean crop, int requestCode,
                                String baseName, String thumbName) {
        long stamp = System.currentTimeMillis();
        mContext = context.getApplicationContext();
        mBaseFile = new File(basePath, baseName != null ? baseName : stamp + ".jpg");
        mThumbFile = new File(basePath, thumbName != null ? thumbName : stamp + "_thumb.jpg");
        mWidth = width;
        mHeight = height;
        mCrop = crop;
        mRequestCode = requestCode;
    }

    public void setOnResponseListener(OnResponseListener listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Intent... data) {
        Intent result = data.length > 0 ? data[0] : null;
        Uri source = result != null && result.getData() != null
                ? result.getData() : Uri.fromFile(PictureChooserDialog.getCameraFile(mContext));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mContext.getContentResolver().openInputStream(source);
            mBaseFile.getParentFile().mkdirs();
            out = new FileOutputStream(mBaseFile);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            return mWidth <= 0 || mHeight <= 0 || writeThumbnail();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "picture not stored: " + source, e);
            return false;
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
    }

    private boolean writeThumbnail() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mBaseFile.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "not a picture: " + mBaseFile);
            return false;
        }
        // decode at no less than the thumbnail's size, to spare memory for big photos
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / mWidth, options.outHeight / mHeight));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mBaseFile.getPath(), options);
        if (mCrop) {
            mThumbnail = ThumbnailUtils.extractThumbnail(bitmap, mWidth, mHeight);
        } else {
            float scale = Math.min(mWidth / (float) bitmap.getWidth(), mHeight / (float) bitmap.getHeight());
            mThumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        OutputStream out = new FileOutputStream(mThumbFile);
        try {
            mThumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean stored) {
        if (stored && mListener != null) {
            Uri baseUri = Uri.fromFile(mBaseFile);
            mListener.onFinished(mThumbnail, baseUri, mThumbnail != null ? Uri.fromFile(mThumbFile) : baseUri, mRequestCode);
        }
    }
}
