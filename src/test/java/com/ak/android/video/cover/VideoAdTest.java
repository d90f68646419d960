/*
 * Runs CoverVideoView under Robolectric, with ShadowMediaPlayer in place of real playback. The
 * tests load a video ad from the default server and play it to the end and again, check that
 * unusable cover image URLs are reported, and switch mute and full screen. Playback time moves
 * only when the test idles the main Looper, so each state is checked at a known point. Views are
 * reached through the view's fields and count as shown only when exactly VISIBLE.
 */
package com.ak.android.video.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ak.android.SdkTestCase;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.core.DataCallBack;
import com.ak.android.video.AdItem;
import com.ak.android.video.VideoAdRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

public class VideoAdTest extends SdkTestCase {

    @Test
    public void playsLoadedVideoAdToTheEnd() throws Exception {
        final ArrayList<Object> loaded = new ArrayList<Object>();
        ArrayList<Object> spaces = new ArrayList<Object>();
        // Requests one ad for video-space; the first item is expected to be the download ad
        // video-download-1, with a video URL in its content.
        spaces.add(new Object[] {"video-space", 1});
        new VideoAdRequest(spaces, new DataCallBack() {
            @Override
            public void onSuccess(ArrayList list) {
                loaded.addAll(list);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        }).loadAds();
        waitFor(() -> !loaded.isEmpty());
        AdItem item = (AdItem) loaded.get(0);
        assertEquals("video-download-1", item.adContent.getId());
        // Registers the ad's video URL with ShadowMediaPlayer as 3000 ms long with a 100 ms
        // preparation delay; without it the shadow player has no media for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.adContent.getContent().getString("video")),
                new MediaInfo(3000, 100));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoverVideoView view = new CoverVideoView(activity, item);
        activity.setContentView(view);
        // The cover image loads asynchronously, so the buttons are checked only once it has a
        // drawable.
        waitFor(() -> view.coverImage.getDrawable() != null);
        assertTrue(shown(view.playButton));
        assertFalse(shown(view.replayBar));

        view.playButton.performClick();
        assertFalse(shown(view.coverImage));
        assertTrue(shown(view.loadingHolder));
        // 200 ms covers the 100 ms preparation delay: playback starts, the loading holder hides
        // and the 3000 ms duration reads 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(item.player.isPlaying());
        assertFalse(shown(view.loadingHolder));
        assertEquals("00:03", view.durationText.getText().toString());

        // Another 3000 ms reaches the end of the media, so playback stops, the replay bar appears
        // and the current time shows the full 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(item.player.isPlaying());
        assertTrue(shown(view.replayBar));
        assertEquals("00:03", view.currentTimeText.getText().toString());

        view.replayButton.performClick();
        assertTrue(item.player.isPlaying());
        assertFalse(shown(view.replayBar));
    }

    @Test
    public void reportsBadCoverUrls() throws Exception {
        // An empty contentimg is expected to be reported as 90002 and an ftp URL as 90003; these
        // views are built on the application context and never attached.
        new CoverVideoView(app, item("{\"id\":\"v1\",\"content\":{\"contentimg\":\"\"}}"));
        waitForReport("code", 90002);
        new CoverVideoView(app, item("{\"id\":\"v2\",\"content\":{\"contentimg\":\"ftp://x/cover.png\"}}"));
        waitForReport("code", 90003);
    }

    @Test
    public void togglesSoundAndFullScreen() throws Exception {
        // The item has an empty cover URL. The view gets a fixed 300 px height inside a
        // FrameLayout, so full screen shows up as a change of height.
        AdItem item = item("{\"id\":\"v3\",\"content\":{\"contentimg\":\"\"}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        CoverVideoView view = new CoverVideoView(activity, item);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(root);

        assertTrue(shown(view.rewindButton));
        assertFalse(shown(view.backButton));
        // rewindButton mutes and swaps places with backButton, which unmutes; each click changes
        // which of the two is visible.
        view.rewindButton.performClick();
        assertTrue(item.player.isMuted());
        assertTrue(shown(view.backButton));
        assertFalse(shown(view.rewindButton));
        view.backButton.performClick();
        assertFalse(item.player.isMuted());
        assertTrue(shown(view.rewindButton));

        assertTrue(shown(view.forwardButton));
        // forwardButton sets the height to MATCH_PARENT, and fullscreenButton brings back the
        // earlier 300.
        view.forwardButton.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        assertTrue(shown(view.fullscreenButton));
        assertFalse(shown(view.forwardButton));
        view.fullscreenButton.performClick();
        assertEquals(300, view.getLayoutParams().height);
        assertTrue(shown(view.forwardButton));
    }

    private static AdItem item(String json) throws Exception {
        return new AdItem(new AdInfo(new JSONObject(json)));
    }

    /**
     * INVISIBLE and GONE both count as hidden, and a visible view inside a hidden parent still
     * counts as shown.
     */
    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
