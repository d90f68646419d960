/*
 * Keeps the cover view in one state at a time (cover, loading, playing, paused or completed) by
 * switching view visibility, calls the player for the user's actions, and takes the player's
 * prepared, buffering and completion events. A repeating task on the main looper refreshes the
 * time texts and the seek bar every 500 ms while the video plays. The player field is set by
 * CoverClickListener and must be in place before init(), since init reads the mute state.
 */
package com.ak.android.video.cover;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ak.android.video.VideoPlayer;

import java.util.Locale;

/**
 * Drives the views of a CoverVideoView from the clicks and the player's events.
 */
public class VideoController {
    private static final int PROGRESS_INTERVAL = 500;

    private final CoverVideoView view;
    /** set by CoverClickListener, which gets the ad item */
    VideoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Becomes true at the first onPrepared and stays true; it decides whether play() resumes the
     * video or begins preparation.
     */
    private boolean prepared;
    private boolean loading;
    private boolean fullScreen;
    /**
     * The layout size saved on entering full screen and written back on leaving it.
     */
    private int normalWidth;
    private int normalHeight;

    /** Shows the progress and repeats while the video plays. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            showProgress();
            // The task reposts itself only while the video plays, so after a pause or the end it
            // stops after one last refresh.
            if (player.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoController(CoverVideoView view) {
        this.view = view;
    }

    /** The first state: cover, mask and play button. */
    public void init() {
        show(view.coverImage, true);
        show(view.maskLayer, true);
        show(view.playButton, true);
        show(view.pauseButton, false);
        show(view.replayBar, false);
        show(view.progressLayer, false);
        setLoading(false);
        showSound();
        showFullScreen();
    }

    public boolean isLoading() {
        return loading;
    }

    public void play() {
        show(view.coverImage, false);
        show(view.maskLayer, false);
        show(view.playButton, false);
        show(view.progressLayer, true);
        if (prepared) {
            show(view.pauseButton, true);
            player.start();
            startProgress();
        } else {
            // Not prepared yet: the spinner shows and player.start() begins preparation;
            // onPrepared then hides the spinner, shows the pause button and starts the progress
            // task.
            setLoading(true);
            player.start();
        }
    }

    public void pause() {
        player.pause();
        handler.removeCallbacks(progressTask);
        show(view.pauseButton, false);
        show(view.playButton, true);
    }

    public void replay() {
        show(view.replayBar, false);
        show(view.maskLayer, false);
        show(view.pauseButton, true);
        player.seekTo(0);
        player.start();
        startProgress();
    }

    /** The user dragged the seek bar. */
    public void seekTo(int position) {
        player.seekTo(position);
        // The time text is set at once rather than waiting up to 500 ms for the next progress
        // refresh.
        view.currentTimeText.setText(time(position));
    }

    public void toggleSound() {
        player.setMuted(!player.isMuted());
        showSound();
    }

    /** Makes the view fill its parent, or gives it back its size. */
    public void toggleFullScreen() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        fullScreen = !fullScreen;
        if (fullScreen) {
            // Example: a 640 by 360 view saves those sizes, becomes MATCH_PARENT in both, and gets
            // 640 by 360 back on the next toggle.
            normalWidth = params.width;
            normalHeight = params.height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = normalWidth;
            params.height = normalHeight;
        }
        // Setting the params again is what makes the view lay out with the new size.
        view.setLayoutParams(params);
        showFullScreen();
    }

    public void onPrepared() {
        prepared = true;
        setLoading(false);
        show(view.pauseButton, true);
        startProgress();
    }

    public void onBuffering(boolean buffering) {
        setLoading(buffering);
    }

    public void onCompletion() {
        handler.removeCallbacks(progressTask);
        // One last refresh, so the bar and the time show the final position after the task is
        // removed.
        showProgress();
        show(view.pauseButton, false);
        show(view.maskLayer, true);
        show(view.replayBar, true);
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        show(view.loadingHolder, loading);
    }

    private void startProgress() {
        // Removing first keeps at most one chain of the task posted, so repeated starts do not
        // refresh twice as often.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void showProgress() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        view.currentTimeText.setText(time(position));
        view.durationText.setText(time(duration));
        // The bar's range is the duration in ms, so its progress is the position in ms, which
        // ProgressBarView hands back to seekTo.
        view.progressSeekBar.setMax(duration);
        view.progressSeekBar.setProgress(position);
    }

    /** speaker: sound on, crossed speaker: muted */
    private void showSound() {
        show(view.rewindButton, !player.isMuted());
        show(view.backButton, player.isMuted());
    }

    /** expand: not full screen, shrink: full screen */
    private void showFullScreen() {
        show(view.forwardButton, !fullScreen);
        show(view.fullscreenButton, fullScreen);
    }

    private static String time(int ms) {
        // Whole seconds, truncated, with minutes not capped at 59: 125400 ms gives 125 s and
        // "02:05", and 3725000 ms gives 3725 s and "62:05".
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static void show(View v, boolean shown) {
        // GONE rather than INVISIBLE, so hidden views take no layout space.
        v.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
