/*
 * Collects device, network, cell, storage, app and location-free hardware values through static
 * getters, each read live from system services or files on every call. Most getters catch
 * RuntimeException, or check for null, and fall back to "" or 0, so a missing permission or absent
 * service yields an empty value instead of an exception. All of them reach the system through
 * AppContext.getContext(), so AppContext.setContext must have run first.
 */
package com.ak.android.base.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ak.android.base.app.AppContext;
import com.ak.android.base.util.FileUtil;
import com.ak.android.base.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * The device values that the requests send. A value that a missing permission or missing data
 * hides is "" or 0.
 */
public final class DeviceInfo {

    private static Context context() {
        return AppContext.getContext();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Any RuntimeException, such as a SecurityException or a missing Wi-Fi service, becomes null;
     * getMac, getBssid, getSsid and getRss all turn that null into "" or 0.
     */
    private static WifiInfo wifiInfo() {
        try {
            return ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    /**
     * Without the phone-state permission getImei throws SecurityException, which is caught here
     * and returned as "".
     */
    public static String getImei() {
        try {
            String imei = telephony().getImei();
            return imei != null ? imei : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi != null ? imsi : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getMac() {
        WifiInfo info = wifiInfo();
        return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
    }

    /**
     * Build.getSerial throws SecurityException without the phone-state permission, which gives "".
     */
    public static String getSerialId() {
        try {
            return Build.getSerial();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Joins the three values with no separator before hashing, so any of them being hidden changes
     * the result.
     */
    public static String getM2id() {
        return Md5Utils.md5(getImei() + getAndroidId() + getMac());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuType() {
        // Uses the first ABI, the device's preferred one.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** The highest clock rate of the first core in kHz, "" when unknown. */
    public static String getCpuRate() {
        try {
            // The file holds a number in kHz and a trailing newline, which trim removes; an
            // unreadable or missing file gives "".
            return FileUtil.readString(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")).trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static long getRomSize() {
        // Total size of the data partition in bytes, not the free space.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getRamSize() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Total RAM in bytes.
        return info.totalMem;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    public static int getScreenOrientation() {
        // One of the Configuration.ORIENTATION_* constants.
        return context().getResources().getConfiguration().orientation;
    }

    private static NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /** 0 none, 1 Wi-Fi, 2 mobile, 3 other. */
    public static int getNetworkType() {
        // Traced: a connected Wi-Fi network gives 1; connected Ethernet is neither Wi-Fi nor
        // mobile, so it gives 3; a network that is present but not connected gives 0.
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static boolean isNetworkConnected() {
        return getNetworkType() != 0;
    }

    public static String getCarrier() {
        // String.valueOf turns a null name into the text "null", not "".
        return String.valueOf(telephony().getNetworkOperatorName());
    }

    public static String getBssid() {
        WifiInfo info = wifiInfo();
        return info != null && info.getBSSID() != null ? info.getBSSID() : "";
    }

    public static String getSsid() {
        WifiInfo info = wifiInfo();
        return info != null && info.getSSID() != null ? info.getSSID() : "";
    }

    public static int getRss() {
        WifiInfo info = wifiInfo();
        // Signal strength in dBm, or 0 when no Wi-Fi info can be read.
        return info != null ? info.getRssi() : 0;
    }

    /** The BSSIDs of the Wi-Fi networks in reach, as a JSON array. */
    public static String getWifiList() {
        JSONArray list = new JSONArray();
        try {
            // If getScanResults throws, for example without location permission, the array stays
            // empty and the result is "[]".
            for (ScanResult result : ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
                list.put(result.BSSID);
            }
        } catch (RuntimeException ignored) {
        }
        return list.toString();
    }

    private static List<CellInfo> cells() {
        try {
            List<CellInfo> cells = telephony().getAllCellInfo();
            // A null list or a failure becomes an empty list, so the callers below can iterate
            // without checks.
            return cells != null ? cells : Collections.<CellInfo>emptyList();
        } catch (RuntimeException e) {
            return Collections.emptyList();
        }
    }

    /** The cell the phone is registered with, "" when unknown. */
    public static String getBaseStation() {
        for (CellInfo cell : cells()) {
            if (cell.isRegistered()) {
                // Only the first registered cell counts, rendered by its identity's toString.
                return String.valueOf(cell.getCellIdentity());
            }
        }
        return "";
    }

    public static String getCellsId() {
        List<CellInfo> cells = cells();
        // Uses the first listed cell whether or not it is registered, and sends its identity's
        // hashCode, not the identity itself.
        return cells.isEmpty() ? "" : String.valueOf(cells.get(0).getCellIdentity().hashCode());
    }

    public static String getBaseStationList() {
        JSONArray list = new JSONArray();
        for (CellInfo cell : cells()) {
            // Lists every known cell, registered or not.
            list.put(String.valueOf(cell.getCellIdentity()));
        }
        return list.toString();
    }

    private static PackageInfo packageInfo(String packageName) {
        try {
            return context().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is not installed gives null, which each caller below turns into "" or 0.
            return null;
        }
    }

    public static String getAppName(String packageName) {
        PackageInfo info = packageInfo(packageName);
        return info != null && info.applicationInfo != null
                ? String.valueOf(context().getPackageManager().getApplicationLabel(info.applicationInfo)) : "";
    }

    public static String getAppVersionName(String packageName) {
        PackageInfo info = packageInfo(packageName);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getAppVersionCode(String packageName) {
        PackageInfo info = packageInfo(packageName);
        // The cast to int keeps only the low 32 bits of the long version code.
        return info != null ? (int) info.getLongVersionCode() : 0;
    }

    public static String getSdId() {
        StorageVolume volume = ((StorageManager) context().getSystemService(Context.STORAGE_SERVICE)).getPrimaryStorageVolume();
        // The primary volume often has no UUID, for example emulated internal storage; that case
        // gives "".
        return volume.getUuid() != null ? volume.getUuid() : "";
    }

    public static String getSdName() {
        return ((StorageManager) context().getSystemService(Context.STORAGE_SERVICE)).getPrimaryStorageVolume()
                .getDescription(context());
    }

    public static Collection<Account> getAccounts() {
        try {
            return Arrays.asList(AccountManager.get(context()).getAccounts());
        } catch (RuntimeException e) {
            // A failure, for example a SecurityException, gives an empty list.
            return new ArrayList<Account>();
        }
    }

    /** 1 when an su binary is found, else 0. */
    public static int getJailbreak() {
        // Traced: if /system/xbin/su exists, the second directory matches and 1 is returned
        // without checking the rest.
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return 1;
            }
        }
        return 0;
    }
}
