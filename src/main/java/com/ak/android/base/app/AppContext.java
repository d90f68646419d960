package com.ak.android.base.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the application context for the whole SDK and runs its work on the main thread.
 */
public final class AppContext {
    /**
     * This is null until setContext runs, and every helper below dereferences it.
     */
    private static Context context;
    /**
     * A copy-on-write list, so listeners can be added while a posted task is iterating them on the
     * main thread.
     */
    private static final CopyOnWriteArrayList<CrashListener> crashListeners = new CopyOnWriteArrayList<CrashListener>();

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPrefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void addCrashListener(CrashListener listener) {
        crashListeners.add(listener);
    }

    /**
     * Runs the task on the main looper. A Throwable it throws goes to every crash listener.
     */
    public static void post(final Runnable task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A Throwable never reaches the looper. With no listeners it is dropped silently.
                try {
                    task.run();
                } catch (Throwable e) {
                    for (CrashListener listener : crashListeners) {
                        listener.onError(e);
                    }
                }
            }
        });
    }

    public static void showToast(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                // Toast must be created on a looper thread, so this always goes through post.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the callback when the app may write the download folder, else tells the user.
     */
    public static void requestPermission(Runnable callback) {
        // From API 29 the permission check is skipped. The callback runs on the caller's thread,
        // not posted.
        if (Build.VERSION.SDK_INT >= 29 || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            callback.run();
        } else {
            showToast("没有存储权限，无法下载");
        }
    }
}
