package de.daldazo.servicenative;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

/**
 * Offers the camera or the gallery and starts the chosen app for a result under the given request
 * code; the result comes back through the activity's onActivityResult. The camera writes its photo
 * to {@link #getCameraFile}, which ImageResponseHandler reads when a result carries no picture Uri.
 */
public class PictureChooserDialog extends Dialog implements View.OnClickListener {

    /** Hands the camera file to the camera app; registered in the manifest. */
    public static class CameraFileProvider extends FileProvider {
    }

    private static final String CAMERA_AUTHORITY = BuildConfig.APPLICATION_ID + ".pictures";

    private final Activity mActivity;
    private final int mRequestCode;

    public PictureChooserDialog(Activity activity, int requestCode) {
        super(activity);
        mActivity = activity;
        mRequestCode = requestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.picture_chooser_title);
        setContentView(R.layout.picture_chooser_dialog);
        findViewById(R.id.picture_chooser_camera).setOnClickListener(this);
        findViewById(R.id.picture_chooser_gallery).setOnClickListener(this);
    }

    public static File getCameraFile(Context context) {
        return new File(context.getCacheDir(), "pictures/camera.jpg");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.picture_chooser_camera) {
            File file = getCameraFile(mActivity);
            file.getParentFile().mkdirs();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, CAMERA_AUTHORITY, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
        try {
            mActivity.startActivityForResult(intent, mRequestCode);
        } catch (ActivityNotFoundException e) {
            // no camera or gallery app on the device: nothing to choose from
        }
        dismiss();
    }
}
