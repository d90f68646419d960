package com.ak.android.video;

import com.ak.android.engine.ad.AdInfo;
import com.ak.android.video.cover.VideoController;

/**
 * One loaded video ad: the ad, its player, and the controller of the view showing it (set by
 * CoverVideoView).
 */
public class AdItem {
    /**
     * This is null until CoverVideoView sets it. VideoPlayer calls it without a check, so it must
     * be set before player.start().
     */
    public VideoController controller;
    public final VideoPlayer player;
    public final AdInfo adContent;

    public AdItem(AdInfo adContent) {
        this.adContent = adContent;
        // The player keeps this item to reach both the ad content and the controller.
        this.player = new VideoPlayer(this);
    }
}
