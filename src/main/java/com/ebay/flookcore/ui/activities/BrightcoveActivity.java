package com.ebay.flookcore.ui.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.ebay.flookcore.R;

/**
 * Plays an ad's video, looked up in the video catalog by the id in the "EXTRA_VIDEO_ID" extra
 * (same reference as the detail screen's look-up). When the video cannot be had, a toast tells so
 * and the screen closes.
 */
public class BrightcoveActivity extends Activity {

    public static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoView = new VideoView(this);
        mVideoView.setMediaController(new MediaController(this));
        setContentView(mVideoView);

        int videoId = getIntent().getIntExtra(EXTRA_VIDEO_ID, -1);
        if (videoId < 0) {
            onVideoUnavailable();
            return;
        }
        new Catalog("YOUR_BRIGHTCOVE_TOKEN").findVideoByReferenceID(videoId + "_" + 0 + "-title", new VideoListener() {
            @Override
            public void onVideo(Video video) {
                Object url = video.getProperties() != null ? video.getProperties().get("url") : null;
                if (url == null || isFinishing()) {
                    onVideoUnavailable();
                } else {
                    mVideoView.setVideoURI(Uri.parse(url.toString()));
                    mVideoView.start();
                }
            }

            @Override
            public void onError(String error) {
                onVideoUnavailable();
            }
        });
    }

    private void onVideoUnavailable() {
        Toast.makeText(this, R.string.video_is_still_not_available, Toast.LENGTH_SHORT).show();
        finish();
    }
}
