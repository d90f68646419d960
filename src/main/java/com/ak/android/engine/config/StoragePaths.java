/*
 * Builds the SDK's directory paths by joining a base directory, the SDK tag folder and a
 * subfolder, each ending with a separator so callers can append file names. APKs and ad pictures
 * go under external storage, or under the cache dir when that is empty. Core, log cache, ad data,
 * shared and per-id ol folders go under the files dir.
 */
package com.ak.android.engine.config;

import android.text.TextUtils;

import java.io.File;

public final class StoragePaths {
    /**
     * Computed when the class loads from SdkSettings.getConfig, so SdkSettings.init must run
     * before this class is used. With DefaultSdkConfig it is sllak plus a separator.
     */
    public static final String sdkDirName = SdkSettings.getConfig().getSdkTag() + File.separator;

    private static String getBaseDir() {
        String baseDir = com.ak.android.base.util.StoragePaths.getExternalDir();
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = com.ak.android.base.util.StoragePaths.getCacheDir();
        }
        // Joined directly, so base dirs must end with a separator. With the default config,
        // getApkDir gives the base followed by sllak/apk/.
        return baseDir + sdkDirName;
    }

    public static String getApkDir() {
        return getBaseDir() + "apk" + File.separator;
    }

    public static String getAdResDir() {
        return getBaseDir() + "adres" + File.separator + "pic" + File.separator;
    }

    private static String getOlRootDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir() + sdkDirName + "ol" + File.separator;
    }

    public static String getSharedDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir() + sdkDirName + "shared" + File.separator;
    }

    public static String getOlSubDir(String olId) {
        return getOlRootDir() + olId + File.separator;
    }

    public static String getCoreDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir() + sdkDirName + "core" + File.separator;
    }

    public static String getLogCacheDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir() + sdkDirName + "logcache" + File.separator;
    }

    public static String getAdBeanDir() {
        return com.ak.android.base.util.StoragePaths.getFilesDir() + sdkDirName + "adbean" + File.separator;
    }
}
