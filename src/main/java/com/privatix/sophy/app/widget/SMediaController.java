/*
 * A custom video control overlay with a play, pause or replay button, a seek bar, current and
 * total times, and a loading overlay, all driving a MediaController.MediaPlayerControl. Showing
 * and hiding are alpha animations whose listeners set isShowing and isRunningAnimation, and while
 * playing the controls fade out after a delay. A Handler message refreshes the seek bar and times
 * about once per second of playback, while playing and not dragging; onDetachedFromWindow removes
 * it to end the loop. setMediaPlayer must be called before any show, touch or button path, because
 * those read the player directly.
 */
package com.privatix.sophy.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privatix.sophy.app.R;

import java.util.Formatter;
import java.util.Locale;

@SuppressLint("ClickableViewAccessibility")
public class SMediaController extends RelativeLayout {

    /**
     * SHOW_PROGRESS is the refresh message id. The fade duration and the auto-hide delay are in
     * milliseconds.
     */
    private static final int SHOW_PROGRESS = 1;
    private static final int ANIMATION_DURATION = 500;
    private static final int HIDE_DELAY = 3000;


    private MediaController.MediaPlayerControl mediaPlayerControl;
    /**
     * isShowing changes only when a fade ends: true after show finishes and false after hide
     * finishes. isRunningAnimation is true while either fade runs.
     */
    private boolean isShowing;
    private boolean isRunningAnimation;
    /**
     * True while the user drags the seek bar. It makes setProgress return early and stops the
     * refresh loop from rescheduling.
     */
    private boolean isDragging;
    private ImageButton pauseButton;
    private TextView pauseTextView;
    private SeekBar seekBar;
    private View loadingOverlay;
    private TextView endTimeTextView;
    private TextView currentTimeTextView;
    /**
     * The formatter appends into this builder, which is why stringForTime clears it before each
     * use.
     */
    private StringBuilder stringBuilder;
    private Formatter formatter;
    /**
     * When true, onTouchEvent consumes every touch, and show keeps the pause button invisible.
     */
    private boolean blockTouches;
    /**
     * Set by showReplay. It makes the button show replay, pins the progress at the full duration,
     * and makes the next press rewind to 0.
     */
    private boolean finishedPlaying;


    public SMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_mediacontroller, this);
        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        pauseButton.requestFocus();
        pauseButton.setOnClickListener(mPauseListener);
        pauseTextView = (TextView) findViewById(R.id.pauseTextView);

        loadingOverlay = findViewById(R.id.loadingOverlay);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        // The bar works in thousandths of the duration; setProgress and the seek listener convert
        // to and from it.
        seekBar.setMax(1000);

        endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);
        currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);

        stringBuilder = new StringBuilder();
        formatter = new Formatter(stringBuilder, Locale.getDefault());

        // The player is still null here, so resetProgress returns early and only the loading
        // overlay appears.
        showLoadingOverlay();
    }

    public void showReplay() {
        finishedPlaying = true;
        updatePausePlay();
        show();
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayerControl = player;
        updatePausePlay();
    }

    public void update() {
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        updatePausePlay();
    }

    public void show() {
        setProgress();
        updatePausePlay();

        // setStartDelay(0) clears a delay left by hide(delay), because the view's animator keeps
        // its start delay between animations.
        animate().alpha(1).setStartDelay(0).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        isRunningAnimation = true;
                        if (blockTouches) {
                            pauseButton.setVisibility(INVISIBLE);
                        } else {
                            pauseButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isRunningAnimation = false;
                        isShowing = true;
                        // When the fade-in ends and video is playing, a fade-out is queued after
                        // 3000 ms.
                        if (mediaPlayerControl.isPlaying()) {
                            hide(HIDE_DELAY);
                        }
                    }
                }).start();

        if (pauseButton != null) {
            pauseButton.requestFocus();
        }

        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void hide() {
        hide(0);
    }

    public void hide(int delay) {
        // Runs one more refresh so the bar is current as the controls fade.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        this.animate().alpha(0).setDuration(ANIMATION_DURATION).setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        isRunningAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isShowing = false;
                        isRunningAnimation = false;
                    }
                }).start();
    }

    private void removeProgressCallbacks() {
        try {
            mHandler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
    }

    /**
     * Example: 3725000 ms is 3725 s, so hours 1, minutes 62 % 60 = 2, seconds 5, giving "1:02:05".
     * 65000 ms has no hours and gives "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        stringBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds)
                    .toString();
        }
    }

    private void resetProgress() {
        if (mediaPlayerControl == null) {
            return;
        }
        seekBar.setProgress(0);
        if (endTimeTextView != null) {
            int duration = mediaPlayerControl.getDuration();
            // A negative duration is shown as 00:00.
            endTimeTextView.setText(stringForTime(duration > 0 ? duration : 0));
        }
        if (currentTimeTextView != null) {
            currentTimeTextView.setText(stringForTime(0));
        }
    }

    private int setProgress() {
        if (mediaPlayerControl == null || isDragging) {
            return 0;
        }

        int position;
        // After playback ends, the position is taken as the duration, so the bar reads full and
        // the current time equals the end time.
        if (finishedPlaying) {
            position = mediaPlayerControl.getDuration();
        } else {
            position = mediaPlayerControl.getCurrentPosition();
        }
        int duration = mediaPlayerControl.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // The long math avoids int overflow of 1000 * position beyond about 35 minutes.
                // Example: position 30000 with duration 120000 gives 250.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = mediaPlayerControl.getBufferPercentage();
            // The buffer percentage of 0 to 100 is scaled by 10 to fit the bar's 0 to 1000 range.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (endTimeTextView != null) {
            endTimeTextView.setText(stringForTime(duration));
        }

        if (currentTimeTextView != null) {
            currentTimeTextView.setText(stringForTime(position));
        }

        return position;

    }

    /**
     * Replay takes priority over the playing state.
     */
    private void updatePausePlay() {
        if (finishedPlaying) {
            pauseButton.setImageResource(R.drawable.replay_icon);
            pauseTextView.setText(R.string.replay);
        } else if (mediaPlayerControl.isPlaying()) {
            pauseButton.setImageResource(R.drawable.pause_icon);
            pauseTextView.setText(R.string.pause);
        } else {
            pauseButton.setImageResource(R.drawable.play_icon);
            pauseTextView.setText(R.string.play);
        }
    }

    /**
     * On replay, the player rewinds to 0 and the display resets before the usual toggle. Pausing
     * shows the controls and leaves them up; starting fades them out after 3000 ms.
     */
    private void doPauseResume() {
        clearAnimation();
        if (finishedPlaying) {
            mediaPlayerControl.seekTo(0);
            resetProgress();
            finishedPlaying = false;
        }
        if (mediaPlayerControl.isPlaying()) {
            mediaPlayerControl.pause();
            clearAnimation();
            show();
        } else {
            mediaPlayerControl.start();
            hide(HIDE_DELAY);
        }
        updatePausePlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blockTouches) {
            return true;
        }
        // Only ACTION_DOWN toggles the controls. Returning false during a fade refuses the
        // gesture, so the view gets none of its later events.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isRunningAnimation) {
                return false;
            } else if (isShowing) {
                hide();
            } else {
                show();
            }
        }
        return super.onTouchEvent(ev);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS: {
                    int pos = setProgress();
                    if (!isDragging && mediaPlayerControl.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The next refresh lands on the next whole second of playback: at position
                        // 2300 the delay is 700 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                }
            }
        }
    };

    private OnClickListener mPauseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the controls are hidden, the first tap only shows them; playback toggles only
            // while they are shown.
            if (isShowing) {
                doPauseResume();
            } else {
                show();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show();
            isDragging = true;
            // Stopping the refresh loop keeps it from moving the thumb while the user drags.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }

            // Maps bar progress back to milliseconds: progress 500 with duration 120000 seeks to
            // 60000. The long cast avoids overflow of duration * progress.
            long newposition = ((long) mediaPlayerControl.getDuration() * progress) / 1000L;
            mediaPlayerControl.seekTo((int) newposition);
            if (currentTimeTextView != null)
                currentTimeTextView.setText(stringForTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Dragging back before the end clears the replay state; a drag that ends at the end
            // keeps it.
            if (mediaPlayerControl.getCurrentPosition() < mediaPlayerControl.getDuration()) {
                finishedPlaying = false;
            }
            isDragging = false;
            updatePausePlay();
            if (mediaPlayerControl.isPlaying()) {
                // hide sends a refresh message, which restarts the loop that onStartTrackingTouch
                // stopped.
                hide(HIDE_DELAY);
            }
        }
    };

    public void showLoadingOverlay() {
        finishedPlaying = false;
        resetProgress();
        loadingOverlay.animate().alpha(1).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The overlay is made visible at alpha 0 when the fade starts, so it fades
                        // in rather than popping up.
                        loadingOverlay.setAlpha(0);
                        loadingOverlay.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    public void hideLoadingOverlay() {
        loadingOverlay.animate().alpha(0).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                	@Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingOverlay.setVisibility(View.GONE);
                        updatePausePlay();
                        if (mediaPlayerControl.isPlaying()) {
                            // After loading, a playing video hides the controls after 1500 ms,
                            // sooner than the usual 3000.
                            hide(1500);
                        }
                    }
                }).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending refresh messages ends the loop, so the Handler stops touching the views
        // after detach.
        removeProgressCallbacks();
    }
}
