/*
 * Routes each click on a CoverVideoView by comparing the clicked view with the view's control
 * fields. The constructor also gives the controller its player, which the controller needs before
 * init() or any control runs.
 */
package com.ak.android.video.cover;

import android.view.View;

import com.ak.android.engine.click.ClickHandler;
import com.ak.android.video.AdItem;

/**
 * Clicks on a CoverVideoView: the player controls go to the controller, every other view is the
 * ad click.
 */
public class CoverClickListener implements View.OnClickListener {
    private final AdItem adItem;
    private final CoverVideoView view;
    private final VideoController controller;

    public CoverClickListener(AdItem adItem, CoverVideoView view, VideoController controller) {
        this.adItem = adItem;
        this.view = view;
        this.controller = controller;
        controller.player = adItem.player;
    }

    @Override
    public void onClick(View v) {
        if (v == view.playButton) {
            controller.play();
        } else if (v == view.pauseButton) {
            controller.pause();
        } else if (v == view.replayButton) {
            controller.replay();
        } else if (v == view.rewindButton || v == view.backButton) {
            controller.toggleSound();
        } else if (v == view.forwardButton || v == view.fullscreenButton) {
            controller.toggleFullScreen();
        } else {
            new ClickHandler().handleAction(v.getContext(), adItem.adContent);
        }
    }
}
