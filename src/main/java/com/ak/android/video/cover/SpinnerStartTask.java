/*
 * Checks the loading flag only when the task runs and starts the animation just if loading is
 * still true then; unlike SpinnerLayoutListener, it does not look at an animation already running.
 */
package com.ak.android.video.cover;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Starts the spinner if the video is loading.
 */
public class SpinnerStartTask implements Runnable {
    private final VideoController controller;
    private final ImageView icon;
    private final Animation animation;

    public SpinnerStartTask(VideoController controller, ImageView icon, Animation animation) {
        this.controller = controller;
        this.icon = icon;
        this.animation = animation;
    }

    @Override
    public void run() {
        if (controller.isLoading()) {
            icon.startAnimation(animation);
        }
    }
}
