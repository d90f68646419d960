/*
 * Report objects come from two factories, are filled through chained setters and sent by send,
 * which turns their fields into request parameters. An event report carries a type and the given
 * time, and an error report carries a code, a message and the current time.
 */
package com.ak.android.engine.report;

import android.util.Log;

import com.ak.android.base.net.BaseRequest;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.ad.RequestParams;

/**
 * Builds event and error reports and POSTs each as JSON to the report URL beside the ad URL.
 */
public final class EventUploader {

    public static Report newEventReport(int type, long time) {
        Report report = new Report();
        report.type = type;
        report.time = time;
        return report;
    }

    public static Report newErrorReport(int code, String msg) {
        Report report = new Report();
        report.code = code;
        report.msg = msg;
        report.time = System.currentTimeMillis();
        return report;
    }

    /**
     * Puts the values in for the macros of a tracking URL.
     */
    public static String replaceMacros(String url, long time, long duration, int x, int y, int progress) {
        // Null in, null out.
        if (url == null) {
            return null;
        }
        // Literal replacements applied in order, each covering every occurrence; e.g.
        // "a=__X__&b=__Y__" with x 12 and y 30 gives "a=12&b=30", and unknown macros stay as they
        // are.
        return url.replace("__TS__", String.valueOf(time))
                .replace("__DURATION__", String.valueOf(duration))
                .replace("__X__", String.valueOf(x))
                .replace("__Y__", String.valueOf(y))
                .replace("__PROGRESS__", String.valueOf(progress));
    }

    public static final class Report extends BaseRequest {
        private int type;
        private int code;
        /**
         * Empty by default, so event reports send an empty msg.
         */
        private String msg = "";
        private long time;
        private AdInfo ad;
        private int taskId;
        private Throwable throwable;

        public Report withAd(AdInfo ad) {
            this.ad = ad;
            return this;
        }

        public Report withTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Report setThrowable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        public void send() {
            try {
                RequestParams params = new RequestParams(false);
                params.putBaseParams();
                // One key carries the number: a nonzero type is sent as type, otherwise code is
                // sent; e.g. newErrorReport(40002, ...) leaves type 0 and sends code 40002.
                params.put(type != 0 ? "type" : "code", type != 0 ? type : code);
                params.put("msg", msg);
                params.put("time", String.valueOf(time));
                params.put("adid", ad != null ? ad.getId() : "");
                // Sent as 0 when withTaskId was never called.
                params.put("taskid", taskId);
                params.put("stack", throwable != null ? Log.getStackTraceString(throwable) : "");
                // A null callback, so the outcome is not passed back to anyone.
                send(params.toString(), null);
            } catch (Throwable e) {
                Logger.warn("report not sent: " + e);
            }
        }

        @Override
        protected String getUrl() {
            return "https://adserver.example/report";
        }

        @Override
        protected Object parseResponse(byte[] array) {
            // The reply body is ignored.
            return null;
        }
    }
}
