/*
 * Resolves and caches three directory paths, each ending in a separator: the app's internal files
 * and cache directories and a writable external storage root. The external root is found by
 * probing candidate directories in order and taking the first where a marker file already exists
 * or can be created. The values live in static fields for the life of the process and are
 * recomputed only while empty.
 */
package com.ak.android.base.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.ak.android.base.app.AppContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 路径定义
 * 文件目录	        说明
 * getFilesDir()	内置存储目录
 * getCacheDir()	内置缓存目录
 * getExternalDir()	外置存储根目录
 */
public final class StoragePaths {

    private static String filesDir = null;
    private static String cacheDir = null;
    private static String externalDir = null;

    /**
     * 内置存储目录(internal)
     */
    public static String getFilesDir() {
        // Computed once through AppContext; later calls return the cached string unchanged.
        if (TextUtils.isEmpty(filesDir)) {
            filesDir = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator;
        }
        return filesDir;
    }

    /**
     * 内置缓存目录(internal)
     */
    public static String getCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = AppContext.getContext().getCacheDir().getAbsolutePath() + File.separator;
        }
        return cacheDir;
    }

    /**
     * 外部存储根目录
     */
    public static String getExternalDir() {
        // When no directory is found this stays empty, so callers fall back and the next call looks
        // again.
        if (TextUtils.isEmpty(externalDir)) {
            String dir = findExternalDir(AppContext.getContext());
            // A found directory gets the separator appended, while a missing one is stored as ""
            // and not null.
            externalDir = TextUtils.isEmpty(dir) ? "" : dir + File.separator;
        }
        return externalDir;
    }

    /**
     * 通过对比各个外部存储设备，寻找外部存储目录
     */
    private static String findExternalDir(Context ctx) {
        try {
            // Candidate order decides the result: first the primary external storage directory,
            // then every volume path from StorageManager, then the app's own external files
            // directory.
            String sharedDir = File.separator + ".testf";
            List<String> allDir = new ArrayList<String>();
            if (Environment.getExternalStorageDirectory() != null)
                allDir.add(Environment.getExternalStorageDirectory()
                        .getAbsolutePath());
            try {
                // If the volume lookup returns null, iterating over it throws; the catch keeps the
                // candidates gathered so far and the search goes on.
                String[] vs = getVolumePaths(ctx);
                for (String v : vs) {
                    allDir.add(v);
                }
            } catch (Exception ex) {
            }
            if (ctx.getExternalFilesDir("") != null)
                allDir.add(ctx.getExternalFilesDir("").getAbsolutePath());

            for (int i = 0; i < allDir.size(); i++) {
                File f = new File(allDir.get(i) + sharedDir);
                // A marker left from an earlier probe counts as proof that the directory is
                // usable; it is removed and that directory is returned.
                if (f.exists()) {
                    f.delete();
                    return allDir.get(i);
                }
                try {
                    // createNewFile returning true shows the directory is writable, and the probe
                    // file is deleted at once.
                    if (f.createNewFile()) {
                        f.delete();
                        return allDir.get(i);
                    }
                } catch (IOException e) {
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * 通过反射获取所有存储卷路径
     */
    private static String[] getVolumePaths(Context ctx) {
        StorageManager manager = (StorageManager) ctx
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            // Looks up StorageManager's getVolumePaths by reflection; any of the caught reflection
            // failures returns null.
            Method getVolumePaths = manager.getClass().getMethod(
                    "getVolumePaths");
            return (String[]) getVolumePaths.invoke(manager);
        } catch (IllegalArgumentException | IllegalAccessException
                | InvocationTargetException | NoSuchMethodException e) {

        }
        return null;
    }
}
