package com.ak.android.video.cover;

import android.content.Context;
import android.widget.SeekBar;

/**
 * The seek bar: its progress is the position in ms; dragging it seeks the video.
 */
public class ProgressBarView extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private final CoverVideoView view;

    /**
     * VideoController.showProgress sets the max and progress in milliseconds.
     */
    public ProgressBarView(CoverVideoView view, Context context) {
        super(context);
        this.view = view;
        setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by showProgress also arrives here, with fromUser false. Seeking on it would
        // jump the video to where it already is.
        if (fromUser) {
            view.controller.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
