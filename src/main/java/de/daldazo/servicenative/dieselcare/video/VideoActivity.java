/*
 * Lays out R.layout.diesel_video_activity and, in onCreate, starts playing whatever URI the
 * launching intent carries as its data, without waiting for any user action.
 */
package de.daldazo.servicenative.dieselcare.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import de.daldazo.servicenative.R;

/**
 * Plays the stream given as the intent's data full screen.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diesel_video_activity);
        VideoView video = (VideoView) findViewById(R.id.video);
        // The stock controller adds play, pause and a seek bar over the VideoView.
        video.setMediaController(new MediaController(this));
        video.setVideoURI(getIntent().getData());
        video.start();
    }
}
