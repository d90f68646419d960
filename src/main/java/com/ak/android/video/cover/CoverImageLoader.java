/*
 * Reads the whole image from the URL on whatever thread runs this task, decodes it, and posts the
 * bitmap to the view's cover image through AppContext. Any failure, including a malformed URL or
 * bytes that do not decode, is reported with code 90004 and logged, and the cover is left as it
 * was.
 */
package com.ak.android.video.cover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.net.BaseRequest;
import com.ak.android.base.util.Logger;
import com.ak.android.engine.report.EventUploader;

import java.io.IOException;
import java.net.URL;

/**
 * Downloads the cover image and shows it on the view's coverImage; a failure is reported as
 * 90004.
 */
public class CoverImageLoader implements Runnable {
    private final CoverVideoView view;
    private final String url;

    public CoverImageLoader(CoverVideoView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            byte[] data = BaseRequest.readAll(new URL(url).openStream());
            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // decodeByteArray returns null for data it cannot read; throwing here sends that case
            // down the same report path.
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    view.coverImage.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            EventUploader.newErrorReport(90004, "Cover image load failed").setThrowable(e).send();
            Logger.warn("cover image not loaded: " + url + " " + e);
        }
    }
}
