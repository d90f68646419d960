/*
 * Checks the controller's loading flag on every global layout pass, which follows each change of
 * the loading holder's visibility, and starts or clears the spinner animation to match.
 */
package com.ak.android.video.cover;

import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Turns the spinner while the video loads and stops it when loading ends.
 */
public class SpinnerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final VideoController controller;
    private final ImageView icon;
    private final Animation animation;

    public SpinnerLayoutListener(VideoController controller, ImageView icon, Animation animation) {
        this.controller = controller;
        this.icon = icon;
        this.animation = animation;
    }

    @Override
    public void onGlobalLayout() {
        if (controller.isLoading()) {
            // Without this check, each layout pass while loading would restart the animation from
            // its beginning.
            if (icon.getAnimation() == null) {
                icon.startAnimation(animation);
            }
        } else if (icon.getAnimation() != null) {
            icon.clearAnimation();
        }
    }
}
