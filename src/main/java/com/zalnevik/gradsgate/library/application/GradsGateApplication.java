package com.zalnevik.gradsgate.library.application;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.onesignal.OneSignal;
import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.zalnevik.gradsgate.library.model.SettingsModel;

/**
 * Process-wide state: sets up both network controllers from the manifest setting
 * com.zalnevik.gradsgate.BASE_URL, registers the OneSignal notification handler, and caches the
 * university's app settings once a screen has loaded them (null until then).
 */
public class GradsGateApplication extends Application {
    private static GradsGateApplication instance;

    public SettingsModel settingsModel;

    public static GradsGateApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the later steps of onCreate can already get this object
        // through getInstance().
        instance = this;

        Bundle metaData = null;
        try {
            metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // When the meta-data or this key is missing, neither controller is given a base URL.
        String baseUrl = metaData == null ? null : metaData.getString("com.zalnevik.gradsgate.BASE_URL");
        if (baseUrl != null) {
            NewNetworkController.Companion.init(baseUrl);
            NetworkController.BASE_URL = baseUrl;
        }

        // Picasso.get() and the Facebook SDK are set up by providers in the libraries' own
        // manifests, which this build does not merge: the app starts those providers itself.
        new PicassoProvider().attachInfo(this, null);
        new FacebookInitProvider().attachInfo(this, null);
        // OneSignal needs its context before an app id can be set.
        OneSignal.initWithContext(this);
        // The OneSignal app id is optional meta-data; without it push stays off.
        String oneSignalAppId = metaData == null ? null : metaData.getString("onesignal_app_id");
        if (oneSignalAppId != null) {
            OneSignal.setAppId(oneSignalAppId);
        }
        // The opened-notification handler is registered even when no app id was found.
        OneSignal.setNotificationOpenedHandler(new GradsGateNotificationOpenedHandler(this));
    }
}
