// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), which no registry serves; written for this app's calls.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

/**
 * Compares the installed version name with {@link #latestVersion} and reports the result on the
 * main thread. No store is reached: with no latest version set, no update is reported.
 */
public class AppUpdaterUtils {

    /** The newest published version, when something (a test, a host app) knows it; null = unknown. */
    public static String latestVersion;

    private final Context context;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    /** The source only matters to a real store lookup, which this stand-in does not make. */
    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            deliver(null, null);
            return;
        }
        String latest = latestVersion != null ? latestVersion : installed;
        deliver(new Update(latest), isNewer(latest, installed));
    }

    private void deliver(final Update update, final Boolean available) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (update == null) listener.onFailed(AppUpdaterError.UPDATE_VARIES_BY_DEVICE);
                else listener.onSuccess(update, available);
            }
        });
    }

    /** Dotted version names compared number by number ("1.10" is newer than "1.9"). */
    static boolean isNewer(String latest, String installed) {
        if (latest == null || installed == null) return false;
        String[] a = latest.split("\\D+"), b = installed.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }
}
