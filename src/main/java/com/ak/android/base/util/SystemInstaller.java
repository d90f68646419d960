/*
 * Answers package-manager questions about this app and others, returning null, "" or false instead
 * of throwing when a package or entry is missing.
 */
package com.ak.android.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.ak.android.base.app.AppContext;

/**
 * What the package manager knows of this app and of others.
 */
public final class SystemInstaller {

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Returns null when the app has no meta-data, when the key is absent, or when its
            // value is not a string.
            return info.metaData != null ? info.metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The authority of this app's own provider of that class, "" when it has none.
     */
    public static String findProviderAuthority(String className, String suffix) {
        Context context = AppContext.getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            // providers is null when the app declares no providers; the loop condition checks this
            // on every pass.
            for (int i = 0; info.providers != null && i < info.providers.length; i++) {
                ProviderInfo provider = info.providers[i];
                // The class name must match exactly and the authority must end with the suffix;
                // the first match in manifest order is returned. For example, authority
                // "com.app.files" matches the suffix ".files".
                if (className.equals(provider.name) && provider.authority != null
                        && provider.authority.endsWith(suffix)) {
                    return provider.authority;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    public static boolean isAppInstalled(String packageName) {
        return getAppInfo(packageName) != null;
    }

    /**
     * Installed but disabled.
     */
    public static boolean isAppBlocked(String packageName) {
        ApplicationInfo info = getAppInfo(packageName);
        // A package that is not installed is not blocked, so this returns false.
        return info != null && !info.enabled;
    }

    private static ApplicationInfo getAppInfo(String packageName) {
        try {
            return AppContext.getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
