/*
 * Exercises ad loading end to end through VideoAdRequest against local HTTP servers, checking the
 * ads handed to the callback, the failure codes, the error reports POSTed to /report and the JSON
 * body POSTed to /adsdk. Every test builds its request with request(), whose callback appends
 * either the ad list or the failure code to outcome, and load() clears outcome, starts loading and
 * returns the first entry that appears. serve() writes files into a fresh temporary folder, starts
 * a StubAdServer on a free port and points the SDK at it through the ak.server system property.
 * lastAdRequest() always reads from the inherited server, not from one started by serve().
 */
package com.ak.android.engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ak.android.SdkTestCase;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.cloud.CloudManager;
import com.ak.android.stubs.StubAdServer;
import com.ak.android.video.AdItem;
import com.ak.android.video.VideoAdRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AdLoadTest extends SdkTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by the callbacks of request() and by load(): it holds the ad list on success or the
     * Integer code on failure, in arrival order.
     */
    private final List<Object> outcome = new ArrayList<Object>();

    private AdRequest request() {
        ArrayList<Object[]> spaces = new ArrayList<Object[]>();
        // Each space is an Object[] of an id and a number; the test loadsTheServedAds expects the
        // id space-1 to be sent as spaces[0].id.
        spaces.add(new Object[] {"space-1", 2});
        return new VideoAdRequest(spaces, new DataCallBack() {
            @Override
            public void onSuccess(ArrayList list) {
                outcome.add(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                outcome.add(code);
            }
        });
    }

    /** Points the SDK at a stand-in serving these files (name, content). */
    private StubAdServer serve(String... files) throws Exception {
        File dir = folder.newFolder();
        // Arguments come as name/content pairs, so i steps by 2 and an odd count makes files[i +
        // 1] throw; serve() with no arguments leaves the folder empty, so every path answers 404.
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(dir, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the OS pick a free port, and url() then reports the port actually bound.
        StubAdServer stub = new StubAdServer(dir).start(0);
        System.setProperty("ak.server", stub.url());
        return stub;
    }

    private static JSONObject lastAdRequest() throws Exception {
        // Takes the newest body POSTed to /adsdk on the inherited server; get() throws if nothing
        // was sent.
        List<String> sent = server.received("/adsdk");
        return new JSONObject(sent.get(sent.size() - 1));
    }

    private Object load(AdRequest request) {
        outcome.clear();
        request.loadAds();
        // Returns as soon as either callback has added something, so only the first result is
        // seen.
        waitFor(() -> !outcome.isEmpty());
        return outcome.get(0);
    }

    @Test
    public void loadsTheServedAds() throws Exception {
        // In test mode the sent body is expected to carry istest=1.
        SDKProxy.getSdkProxy().setIsTest(true);
        ArrayList items = (ArrayList) load(request());

        assertEquals(2, items.size());
        AdInfo download = ((AdItem) items.get(0)).adContent;
        assertEquals("video-download-1", download.getId());
        assertEquals(1, download.actionType);
        // The __TS__ placeholder in the target path is expected unchanged at load time.
        assertEquals(server.url() + "/app.apk?ts=__TS__", download.target.path);
        assertEquals("com.example.game", download.target.appPackage);
        assertEquals(server.url() + "/video.mp4", download.getContent().getString("video"));
        AdInfo landing = ((AdItem) items.get(1)).adContent;
        assertEquals(0, landing.actionType);
        assertEquals("shop.apk", landing.landing.apps.get(0).url);

        JSONObject sent = lastAdRequest();
        assertEquals(1, sent.getInt("istest"));
        assertEquals("space-1", sent.getJSONArray("spaces").getJSONObject(0).getString("id"));
        assertEquals("host_channel", sent.getString("appchannel"));
    }

    @Test
    public void failuresReachTheCallbackWithTheirCodes() throws Exception {
        // Each serve() call replaces ak.server, so the next load reads the newly written
        // adsdk.json: errno 3 is expected as 40001, an empty ads array as 40003, a non-JSON body
        // as 40002 and a missing file (404) as 31404.
        serve("adsdk.json", "{\"errno\":\"3\"}");
        assertEquals(40001, load(request()));
        serve("adsdk.json", "{\"errno\":\"0\",\"ads\":[]}");
        assertEquals(40003, load(request()));
        serve("adsdk.json", "<html>busy</html>");
        assertEquals(40002, load(request()));
        serve();
        assertEquals(31404, load(request()));

        // A request destroyed right after loadAds() must still post its failure code to /report
        // but must never reach its callback.
        StubAdServer stub = serve("adsdk.json", "{\"errno\":\"3\"}");
        AdRequest destroyed = request();
        outcome.clear();
        destroyed.loadAds();
        destroyed.destroy();
        // Waiting for the report first means the failure has already been handled, so an empty
        // outcome afterwards shows the callback was suppressed.
        waitFor(() -> stub.received("/report").size() == 1);
        assertEquals(40001, new JSONObject(stub.received("/report").get(0)).getInt("code"));
        assertTrue(outcome.isEmpty());
    }

    @Test
    public void badAdsAreReportedAndTheRestKept() throws Exception {
        // Three ads: one without an id, one with actiontype 7 and a download ad with tracking
        // entries x and y; two are expected to be kept and five reports to be posted.
        StubAdServer stub = serve("adsdk.json", "{\"errno\":\"0\",\"ads\":[{\"title\":\"no id\"},"
                + "{\"id\":\"a\",\"actiontype\":7},{\"id\":\"b\",\"actiontype\":1,\"exposuretks\":[\"x\"],\"clicktks\":[\"y\"]}]}");
        assertEquals(2, ((ArrayList) load(request())).size());
        waitFor(() -> stub.received("/report").size() == 5);
        HashSet<Integer> codes = new HashSet<Integer>();
        for (String report : stub.received("/report")) {
            codes.add(new JSONObject(report).getInt("code"));
        }
        // Comparing as a set ignores arrival order, and five reports giving five set members means
        // each code appears once.
        assertEquals(new HashSet<Integer>(Arrays.asList(40007, 40005, 40006, 50005, 50004)), codes);
    }

    @Test
    public void theCloudConfigGatesLoading() throws Exception {
        // With cloudStatus forced to 0 and cloud.json saying sdk 0, loading is expected to fail
        // with 20002; with cloudStatus 3 and no files served, it fails with 20001.
        serve("cloud.json", "{\"sdk\":0}");
        CloudManager.getInstance().cloudStatus = 0;
        assertEquals(20002, load(request()));
        serve();
        CloudManager.getInstance().cloudStatus = 3;
        assertEquals(20001, load(request()));

        // Going back to the inherited server with cloudStatus 0 shows that loading succeeds again.
        System.setProperty("ak.server", server.url());
        CloudManager.getInstance().cloudStatus = 0;
        assertTrue(load(request()) instanceof ArrayList);
    }

    @Test
    public void keywordsAndExtrasAreFiltered() throws Exception {
        // Eleven characters long; the test expects both the keyword and the extra that carry it to
        // be dropped.
        String tooLong = "一二三四五六七八九十十";
        AdRequest request = request();
        // Whitespace inside and around a keyword is expected to be removed (" a b\n" becomes
        // "ab"), and a blank keyword dropped, before the keywords are sent as utag.
        request.setKeyWords(new HashSet<String>(Arrays.asList(" a b\n", tooLong, "  ")));
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("k 1", " v ");
        extras.put("long", tooLong);
        request.setExtras(extras);
        load(request);
        JSONObject sent = lastAdRequest();
        assertEquals("ab", sent.getString("utag"));
        // Spaces are stripped from keys and values too: "k 1" becomes "k1" and " v " becomes "v".
        assertEquals("{\"k1\":\"v\"}", sent.getJSONObject("extra").toString());

        HashSet<String> many = new HashSet<String>();
        HashMap<String, String> manyExtras = new HashMap<String, String>();
        // With 21 entries each, the test expects no utag and no extra object to be sent at all,
        // rather than a shortened list.
        for (int i = 0; i < 21; i++) {
            many.add("k" + i);
            manyExtras.put("k" + i, "v");
        }
        request = request();
        request.setKeyWords(many);
        request.setExtras(manyExtras);
        load(request);
        sent = lastAdRequest();
        assertFalse(sent.has("utag"));
        assertNull(sent.optJSONObject("extra"));
    }
}
