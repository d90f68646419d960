/*
 * Drives the download path through DownloadEventHandler.dispatch with numeric event codes and ad
 * ids, then checks task status, the downloaded file, the task database and the reports the test
 * server received. TaskCache.save comes before each dispatch, since events name an ad only by its
 * id. Tests that need their own task rewrite the ad's id and target path, which keeps their tasks
 * and reports apart from those of the other tests, as the server's received reports pile up across
 * the whole test class.
 */
package com.ak.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ak.android.SdkTestCase;
import com.ak.android.base.util.FileUtil;
import com.ak.android.download.db.TaskDao;
import com.ak.android.download.events.DownloadEventHandler;
import com.ak.android.download.events.TaskCache;
import com.ak.android.download.model.DownloadTask;
import com.ak.android.downloader.DownloadStatus;
import com.ak.android.downloader.DownloadTaskManager;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.config.StoragePaths;
import com.ak.android.engine.download.DownloadManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DownloadTest extends SdkTestCase {

    /** Ad i of the stand-in's adsdk.json; id and target.path replaced when given. */
    private static AdInfo ad(int i, String id, String path) throws Exception {
        // The {{server}} macro is filled with the running server's URL before parsing; id and path
        // are replaced together and only when id is not null, so path is ignored otherwise.
        String json = FileUtil.readString(new File("stubs/data/adsdk.json")).replace("{{server}}", server.url());
        JSONObject ad = new JSONObject(json).getJSONArray("ads").getJSONObject(i);
        if (id != null) {
            ad.put("id", id);
            ad.getJSONObject("target").put("path", path);
        }
        return new AdInfo(ad);
    }

    private static int status(AdInfo ad) {
        // Looked up by the target path, which is also the key getTask is called with below,
        // together with the app package.
        return DownloadStatus.getStatus(ad.target.path, ad.target.appPackage);
    }

    private static boolean reported(int type, String adId) {
        return count(type, adId) > 0;
    }

    /**
     * Counts the reports of the given type whose adid field equals the id; parsing exceptions
     * become assertion errors, so the helper can be used inside waitFor lambdas.
     */
    private static int count(int type, String adId) {
        try {
            int count = 0;
            for (JSONObject report : reports("type", type)) {
                if (adId.equals(report.optString("adid"))) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void downloadsTheAppOfAnAd() throws Exception {
        AdInfo ad = ad(0, null, null);
        TaskCache.save(ad);
        DownloadEventHandler.dispatch(21, 0, ad.getId());
        // Event 21 alone leads to status 3, at which point the task is keyed by the ad id and its
        // file matches stubs/data/app.apk byte for byte.
        waitFor(() -> status(ad) == 3);
        DownloadTask task = DownloadTaskManager.getInstance().getTask(ad.target.path);
        assertEquals(ad.getId(), task.getKey());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/app.apk").toPath()),
                Files.readAllBytes(new File(task.getFilePath() + task.getFileName()).toPath()));
        waitFor(() -> reported(42, ad.getId()) && reported(43, ad.getId()));
    }

    @Test
    public void taskDaoKeysRowsByUrlAndPathAndDeletesByKey() {
        TaskDao dao = new TaskDao();
        DownloadTask task = new DownloadTask();
        task.setUrl("http://127.0.0.1/dao.apk");
        task.setFilePath("/dao/");
        task.setKey("dao-key");
        task.setNeedRestart(1);
        assertTrue(dao.insertTask(task));
        // A second insert of a task with the same URL and path is refused.
        assertFalse(dao.insertTask(task));
        task.setStatus(4);
        assertTrue(dao.updateTask(task));
        // Read back through DownloadTaskManager by URL, the row keeps the updated status and the
        // needRestart value.
        DownloadTask loaded = DownloadTaskManager.getInstance().getTask(task.getUrl());
        assertEquals(4, loaded.getStatus());
        assertEquals(1, loaded.getNeedRestart());
        assertTrue(dao.deleteByKey("dao-key"));
        assertNull(DownloadTaskManager.getInstance().getTask(task.getUrl()));
    }

    @Test
    public void taskCacheReadsAdsFromFilesInsideItsFolder() throws Exception {
        String dir = StoragePaths.getAdBeanDir();
        TaskCache.save(ad(0, "cache-1", "x"));
        // an ad only on disk: the file save wrote, under a new id
        String saved = FileUtil.readString(new File(dir + "cache-1"));
        // cache-2 was never saved, so reading it back shows that get loads the file from disk.
        FileUtil.writeString(new File(dir + "cache-2"), saved.replace("cache-1", "cache-2"));
        assertEquals("x", TaskCache.get("cache-2").target.path);
        // The file exists one level above the folder, yet a key that climbs out of the folder
        // returns nothing.
        FileUtil.writeString(new File(dir + "../outside"), saved);
        assertNull(TaskCache.get("../outside"));
    }

    @Test
    public void eventsForUnknownKeysOrOtherAdsDoNothing() throws Exception {
        AdInfo landing = ad(1, null, null);
        TaskCache.save(landing);
        DownloadEventHandler.dispatch(21, 0, landing.getId());
        DownloadEventHandler.dispatch(3, 0, "no-such-ad");
        // Event 21 on ad 1 of the file creates no download task for its target path.
        assertNull(DownloadTaskManager.getInstance().getTask(landing.target.path));
        // a known ad's report arrives; the others sent none
        TaskCache.save(ad(0, "marker", "x"));
        DownloadEventHandler.dispatch(3, 0, "marker");
        // Waiting for the marker's report gives the earlier dispatches time to send theirs before
        // their absence is asserted.
        waitFor(() -> reported(43, "marker"));
        assertFalse(reported(41, landing.getId()) || reported(43, "no-such-ad"));
    }

    @Test
    public void pausesAndCancels() throws Exception {
        // The target path carries a "?pause" query for the test server; event 22, sent right after
        // 21, is then awaited until the status reads 2.
        AdInfo ad = ad(0, "pause-1", server.url() + "/app.apk?pause");
        TaskCache.save(ad);
        DownloadEventHandler.dispatch(21, 0, ad.getId());
        DownloadEventHandler.dispatch(22, 0, ad.getId());
        waitFor(() -> status(ad) == 2);
        DownloadEventHandler.dispatch(23, 0, ad.getId());
        // Event 23 changes the status to 5 before dispatch returns; the task record remains while
        // its file is deleted.
        assertEquals(5, status(ad));
        DownloadTask task = DownloadTaskManager.getInstance().getTask(ad.target.path);
        assertFalse(new File(task.getFilePath() + task.getFileName()).exists());
    }

    @Test
    public void reportsAndLaunchesTheInstalledApp() throws Exception {
        AdInfo ad = ad(0, "install-1", "x");
        TaskCache.save(ad);
        String pkg = ad.target.appPackage;
        // Makes the package's launcher intent resolvable, so the app can be started once it is
        // installed.
        installAppFor(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg));
        // two install clicks before the installer ends wait once
        DownloadManager.getInstance().addToInstallQueue(pkg, ad);
        DownloadManager.getInstance().addToInstallQueue(pkg, ad);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // One PACKAGE_ADDED broadcast after two queue entries must give one launch and exactly one
        // report each of types 51 and 61.
        waitFor(() -> reported(51, ad.getId()) && reported(61, ad.getId()));
        assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, count(51, ad.getId()));
        assertEquals(1, count(61, ad.getId()));
    }
}
