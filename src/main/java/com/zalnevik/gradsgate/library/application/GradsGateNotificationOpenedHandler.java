/*
 * Reacts to a tapped OneSignal notification by relaunching the app's launch activity from the
 * application. If the user is logged in and the payload has a "notification_type" field, its value
 * is passed on as the "onesignal_data_type" extra. Otherwise the launch intent goes out without
 * that extra.
 */
package com.zalnevik.gradsgate.library.application;

import android.content.Intent;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONException;

public class GradsGateNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    private GradsGateApplication gradsGateApplication;

    public GradsGateNotificationOpenedHandler(GradsGateApplication gradsGateApplication) {
        this.gradsGateApplication = gradsGateApplication;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        // The session is read again on each tap, so the login state is the latest one saved.
        SessionManager sessionManager = new SessionManager(this.gradsGateApplication);
        Intent intent = gradsGateApplication.getPackageManager().getLaunchIntentForPackage(gradsGateApplication.getPackageName());
        // This flag is needed because the activity is started from the application rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (sessionManager.isLoggedIn()) {

            try {
                if (result.getNotification().getAdditionalData().has("notification_type")) {
                    String notificationType = result.getNotification().getAdditionalData().getString("notification_type");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.putExtra("onesignal_data_type", notificationType);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            } catch (Exception e) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        this.gradsGateApplication.startActivity(intent);
    }
}
