/*
 * Owns one MediaPlayer per ad item, created on the first start() and prepared asynchronously from
 * the ad content's "video" field. Once onPrepared fires, playback starts, and from then on start,
 * pause and seekTo go straight to the player. The surface may arrive before or after the player
 * exists, so whichever comes second picks up the other. Prepared, completion and buffering events
 * go to adItem.controller, which must be set before start() is called, since the failure path and
 * every callback use it.
 */
package com.ak.android.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.ak.android.base.util.Logger;

/**
 * Plays the ad's "video" URL with a MediaPlayer on the TextureView's surface and tells the
 * item's controller when it is prepared, buffering and completed.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener {

    /** Hands the TextureView's surface to the MediaPlayer. */
    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // The surface is kept in the field; when no player exists yet, start() attaches this
            // surface once it builds one.
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // The player is detached before the surface is released, so it stops drawing into it;
            // returning true lets the TextureView release the SurfaceTexture itself.
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            surface.release();
            surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final AdItem adItem;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Set only by onPrepared; it guards every call that MediaPlayer accepts only after
     * preparation, and it implies mediaPlayer is not null.
     */
    private boolean prepared;
    /**
     * Kept apart from the player, so a mute chosen before start() is applied when the player is
     * created.
     */
    private boolean muted;

    VideoPlayer(AdItem adItem) {
        this.adItem = adItem;
    }

    /**
     * The first call prepares the video, which starts once prepared; later calls resume it.
     */
    public void start() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            try {
                mediaPlayer.setDataSource(adItem.adContent.getContent().optString("video"));
                if (surface != null) {
                    mediaPlayer.setSurface(surface);
                }
                setMuted(muted);
                // Returns at once and playback begins in onPrepared; until then mediaPlayer is not
                // null but prepared is false, so further start() calls do nothing.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Logger.warn("video not played: " + e);
                // The player is dropped so a later start() builds a new one, and the controller
                // goes back to its cover state with the play button.
                mediaPlayer.release();
                mediaPlayer = null;
                adItem.controller.init();
            }
        } else if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** in ms */
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** in ms */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        adItem.controller.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        adItem.controller.onCompletion();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            adItem.controller.onBuffering(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            adItem.controller.onBuffering(false);
        }
        return false;
    }
}
