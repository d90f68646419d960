/*
 * Performs one HTTP request: send stores the callback, runs onRequestStart on the calling thread,
 * and hands the exchange to TaskExecutor. The background task opens the URL after serverUrl has
 * rewritten it, POSTs the body or sends a GET, and turns the response into parseResponse's result.
 * onDataLoaded and onError post the outcome through AppContext.post, so the callback runs on the
 * main looper and anything it throws goes to the crash listeners.
 */
package com.ak.android.base.net;

import android.text.TextUtils;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.async.TaskExecutor;
import com.ak.android.base.util.CloseUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP exchange: the body (JSON) is POSTed to getUrl(), or a GET is sent when it is null.
 * The response is parsed on the background thread and the outcome reaches the callback on the
 * main thread. The system property ak.server replaces the scheme and host of the URL.
 */
public abstract class BaseRequest {

    public interface Callback {
        void onSuccess(Object data);

        void onFailure(int code, String msg, Throwable cause);
    }

    /**
     * Written by send and read later on the main thread; a second send on the same instance
     * replaces it.
     */
    private Callback callback;

    protected abstract String getUrl();

    /**
     * Runs on the background thread. Returning null means neither onSuccess nor onFailure is
     * called.
     */
    protected abstract Object parseResponse(byte[] array);

    /**
     * Hook that runs on the thread calling send, before any network work.
     */
    public void onRequestStart() {
    }

    public void onDataLoaded(final Object data) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    public void onError(final int code, final String msg, final Throwable cause) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(code, msg, cause);
                }
            }
        });
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("ak.server");
        return TextUtils.isEmpty(server) ? url : server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
    }

    public final void send(final String body, Callback callback) {
        this.callback = callback;
        onRequestStart();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(serverUrl(getUrl())).openConnection();
                    // 15 s to connect and 15 s for each read; running out throws, which ends in
                    // onError with code 0.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // A null body keeps HttpURLConnection's default GET.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    int status = conn.getResponseCode();
                    // Only 200 counts as success; any other status, even 204, goes to onError with
                    // that status as the code. The finally block still disconnects after the
                    // return.
                    if (status != HttpURLConnection.HTTP_OK) {
                        onError(status, "http status " + status, null);
                        return;
                    }
                    Object data = parseResponse(readAll(conn.getInputStream()));
                    if (data != null) {
                        onDataLoaded(data);
                    }
                } catch (Exception e) {
                    // Any exception, including a failure inside parseResponse, reports code 0; a
                    // null message becomes the text "null".
                    onError(0, String.valueOf(e.getMessage()), e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Copies the stream in 8 KiB chunks while read returns a positive count, and closes the stream
     * even when reading fails.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            CloseUtil.close(in);
        }
    }
}
