/*
 * Runs the SDK end to end as a host app would, under Robolectric, and prints each outcome. It
 * starts StubAdServer on the files under stubs/data and points requests at its url, then sets up
 * the SDK and loads ads for one space. It plays the first ad in a CoverVideoView, confirms its
 * download, and opens the second ad's landing page. Robolectric keeps the main looper paused, so
 * every wait goes through waitFor or idleFor, which run the tasks posted to the main thread. Order
 * matters: the server property is set before setup, and the cloud config is awaited before the ad
 * load.
 */
package com.ak.android.video.cover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ak.android.download.model.DownloadTask;
import com.ak.android.downloader.DownloadTaskManager;
import com.ak.android.engine.click.ClickHandler;
import com.ak.android.engine.cloud.CloudManager;
import com.ak.android.engine.config.SdkSettings;
import com.ak.android.engine.core.DataCallBack;
import com.ak.android.engine.core.SDKProxy;
import com.ak.android.stubs.StubAdServer;
import com.ak.android.video.AdItem;
import com.ak.android.video.VideoAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The SDK's example: the host app's part, under Robolectric (the Android host here), against the
 * stand-in ad server of stubs/. Run with: mvn -B -q test -Pexample
 * It sits in the view's package only to press the view's buttons as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer(new File("stubs/data")).start(0);
        // BaseRequest.serverUrl reads this property on every send and swaps each URL's scheme and
        // host for it, so it has to be set before any request goes out.
        System.setProperty("ak.server", server.url());
        Application app = RuntimeEnvironment.getApplication();

        SDKProxy.getSdkProxy().setup(app);
        SDKProxy.getSdkProxy().setChannel("my channel!");
        // The printed line shows the channel that SdkSettings holds after the call, not the value
        // passed in.
        say("setChannel(\"my channel!\") refused: the channel stays \"" + SdkSettings.getChannel() + "\"");
        // Blocks until cloudStatus reaches 2 or more; otherwise waitFor throws AssertionError
        // after 10 s.
        waitFor(() -> CloudManager.getInstance().cloudStatus >= 2);
        say("set up; cloud config status " + CloudManager.getInstance().cloudStatus + " (2: got it)");

        ArrayList<AdItem> ads = new ArrayList<AdItem>();
        // Each space is an Object[] of a name and a number. The steps below read ads.get(0) and
        // ads.get(1), so the reply must hold at least two ads.
        ArrayList<Object[]> spaces = new ArrayList<Object[]>();
        spaces.add(new Object[] {"example-space", 2});
        new VideoAdRequest(spaces, new DataCallBack() {
            @Override
            public void onSuccess(ArrayList list) {
                ads.addAll(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure only prints, so ads stays empty and the waitFor below ends in its 10 s
                // AssertionError.
                say("loading failed: " + code + " " + msg);
            }
        }).loadAds();
        // waitFor idles the main looper between checks; without that, a callback posted to the
        // main looper would never run while the looper is paused.
        waitFor(() -> !ads.isEmpty());
        for (AdItem ad : ads) {
            say("ad loaded: " + ad.adContent.getId() + ", action type " + ad.adContent.actionType
                    + ", target " + ad.adContent.target.path);
        }

        AdItem video = ads.get(0);
        // Robolectric's player needs media info registered for a data source before that source is
        // set. MediaInfo(3000, 100) gives this video a 3000 ms duration and a 100 ms preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.adContent.getContent().getString("video")),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoverVideoView view = new CoverVideoView(activity, video);
        activity.setContentView(view);
        waitFor(() -> view.coverImage.getDrawable() != null);
        say("CoverVideoView shown: cover " + shown(view.coverImage) + ", play button " + shown(view.playButton));
        view.playButton.performClick();
        say("play clicked: spinner " + shown(view.loadingHolder));
        // idleFor advances the paused main-looper clock by 1200 ms and runs every task that falls
        // due. That is past the 100 ms preparation delay registered above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        say("playing " + video.player.isPlaying() + " at " + view.currentTimeText.getText() + " of "
                + view.durationText.getText());
        // Another 2500 ms brings the clock to 3700 ms after the click, beyond 100 + 3000 ms, so
        // the 3000 ms clip has had time to reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        say("completed: replay bar " + shown(view.replayBar));

        view.viewMoreText.performClick();
        // getLatestAlertDialog returns the most recently shown dialog, so this relies on no other
        // AlertDialog appearing after the click.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        say("查看更多 clicked: dialog \"" + shadowOf(alert).getTitle() + "\" / \"" + shadowOf(alert).getMessage() + "\"");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download task is looked up only after a /report body containing "type":43 has
        // arrived.
        waitFor(() -> server.received("/report").stream().anyMatch(report -> report.contains("\"type\":43")));
        // The task is found by the ad's target path, the same value printed when the ads loaded.
        DownloadTask task = DownloadTaskManager.getInstance().getTask(video.adContent.target.path);
        File apk = new File(task.getFilePath() + task.getFileName());
        say("download confirmed: " + apk + " written, " + apk.length() + " bytes");

        new ClickHandler().handleAction(activity, ads.get(1).adContent);
        // Takes the WebView as child 0 of the latest dialog's android.R.id.content frame. This
        // matches DefaultLandingPageView, which makes the WebView itself the dialog's content
        // view; a landing page laid out any other way breaks this cast.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        say("landing-page ad clicked: the page loads " + shadowOf(page).getLastLoadedUrl());

        for (String report : server.received("/report")) {
            // Each regex keeps only its match, and greedy .* picks the last one. For
            // {"adid":"a1","type":43} this prints "type":43, "adid":"a1". A report with no match
            // is printed whole.
            say("the stand-in received report " + report.replaceAll(".*(\"(type|code)\":\\d+).*", "$1")
                    + report.replaceAll(".*(\"adid\":\"[^\"]*\").*", ", $1"));
        }
        server.stop();
    }

    /**
     * INVISIBLE and GONE both print as hidden.
     */
    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * The condition is checked first, so a condition that is already true returns without idling.
     * Otherwise each pass runs the due main-looper tasks, checks the 10000 ms deadline and sleeps
     * 10 ms so background threads can progress. Past the deadline it throws AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }
}
