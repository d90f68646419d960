package com.ak.android.engine.config;

import android.text.TextUtils;

import java.io.File;

public final class StoragePaths {
    public static final String sdkDirName = SdkSettings.getConfig().getSdkTag() + File.separator;

    private static String getBaseDir() {
        String baseDir = com.ak.android.base.util.StoragePaths.getExternalDir();
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = com.ak.android.base.util.StoragePaths.getCacheDir2();
        }
        return baseDir + sdkDirName;
    }

    public static String getApkDir() {
        return getBaseDir() + "apk" + File.separator;
    }

    public static String getAdResDir() {
        return getBaseDir() + "adres" + File.separator + "pic" + File.separator;
    }

    private static String getOlRootDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir2() + sdkDirName + "ol" + File.separator;
    }

    public static String getSharedDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir2() + sdkDirName + "shared" + File.separator;
    }

    public static String getOlSubDir(String olId) {
        return getOlRootDir() + olId + File.separator;
    }

    public static String getCoreDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir2() + sdkDirName + "core" + File.separator;
    }

    public static String getLogCacheDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir2() + sdkDirName + "logcache" + File.separator;
    }

    public static String getAdBeanDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir2() + sdkDirName + "adbean" + File.separator;
    }
}
