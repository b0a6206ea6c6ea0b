package com.privatix.sophy.app.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.privatix.sophy.app.R;
import com.privatix.sophy.app.util.DownloaderUtils;

/**
 * A VideoView under SMediaController's controls. The controller's loading overlay stays until the
 * video is prepared, and the replay button shows when it ends.
 */
public class SVideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private VideoView videoView;
    private SMediaController mediaController;

    public SVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_player, this);
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaController = (SMediaController) findViewById(R.id.mediaController);
        mediaController.setMediaPlayer(videoView);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
    }

    /**
     * Plays the downloaded copy of the video when there is one, otherwise streams the url.
     */
    public void playVideo(String url) {
        String localPath = DownloaderUtils.getLocalVideoPath(url);
        if (localPath != null) {
            videoView.setVideoPath(localPath);
        } else {
            videoView.setVideoURI(Uri.parse(url));
        }
        // Playback begins as soon as the video is prepared.
        videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaController.hideLoadingOverlay();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaController.showReplay();
    }
}
