package de.daldazo.servicenative.dieselcare.video;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;

import de.daldazo.servicenative.R;

/**
 * A MediaController with a full-screen button, which hands the stream's URI to the listener.
 */
public class FullscreenMediaController extends MediaController {

    private final Button mFullscreenButton;
    private OnMediaControllerInteractionListener mListener;
    private Uri mUri;

    public FullscreenMediaController(Context context) {
        super(context);
        mFullscreenButton = new Button(context);
        mFullscreenButton.setText(R.string.diesel_care_video_fullscreen);
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener until a stream URL has arrived.
                if (mListener != null) {
                    mListener.onRequestFullScreen(mUri);
                }
            }
        });
    }

    public void setListener(OnMediaControllerInteractionListener listener, Uri uri) {
        mListener = listener;
        mUri = uri;
    }

    @Override
    public void setAnchorView(View view) {
        // The controller rebuilds its views on every anchoring, so the button is added again.
        super.setAnchorView(view);
        addView(mFullscreenButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public interface OnMediaControllerInteractionListener {
        void onRequestFullScreen(Uri uri);
    }
}
