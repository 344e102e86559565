/*
 * Stand-in for the AppUpdater library (an app store's update check that cannot be reached here):
 * only the members the app calls. See stubs/README.md.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Compares the installed version with the one the store offers and answers on the main thread.
 * The store offers the installed version, so there is no update, unless a test sets a newer
 * version (setStoreVersion) or a failure (setStoreFailure); reset() puts that back.
 */
public class AppUpdaterUtils {

    public interface UpdateListener {
        void onSuccess(Update update, Boolean isUpdateAvailable);

        void onFailed(AppUpdaterError error);
    }

    private static String storeVersion;
    private static int storeVersionCode = -1;
    private static AppUpdaterError storeFailure;

    private final Context context;
    private UpdateFrom updateFrom;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public static void setStoreVersion(String version, int versionCode) {
        storeVersion = version;
        storeVersionCode = versionCode;
    }

    public static void setStoreFailure(AppUpdaterError error) {
        storeFailure = error;
    }

    public static void reset() {
        storeVersion = null;
        storeVersionCode = -1;
        storeFailure = null;
    }

    public AppUpdaterUtils setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (storeFailure != null) {
                listener.onFailed(storeFailure);
                return;
            }
            PackageInfo installed;
            URL url;
            try {
                installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                url = new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            } catch (PackageManager.NameNotFoundException | MalformedURLException e) {
                listener.onFailed(AppUpdaterError.PLAY_STORE_NOT_PUBLISHED);
                return;
            }
            String version = storeVersion != null ? storeVersion : installed.versionName;
            int code = storeVersionCode >= 0 ? storeVersionCode : installed.versionCode;
            listener.onSuccess(new Update(version, code, "", url), code > installed.versionCode);
        });
    }
}
