package com.ak.android.video.cover;

import android.content.Context;
import android.widget.TextView;

/**
 * The "重新播放" button of the replay bar.
 */
public class ReplayButtonView extends TextView {

    public ReplayButtonView(CoverVideoView view, Context context) {
        super(context);
    }
}
