/*
 * Checks where tapping a push notification leads. open builds a notification carrying the given
 * additional data, passes it to the opened handler and returns the DispatchActivity intent the
 * application starts. screenOpened follows that intent through DispatchActivity and
 * NewMainActivity and returns the class name of the screen the main screen opens next. Each push
 * type is mapped to its screen, and the type is passed on only while a user is signed in.
 */
package com.zalnevik.gradsgate.library.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.Members;
import com.zalnevik.gradsgate.library.activity.ConnectionsActivity;
import com.zalnevik.gradsgate.library.activity.DispatchActivity;
import com.zalnevik.gradsgate.library.activity.MessagesActivity;
import com.zalnevik.gradsgate.library.activity.NewMainActivity;
import com.zalnevik.gradsgate.library.activity.NotificationsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GradsGateNotificationOpenedHandlerTest extends AppTestCase {

    /** Opens a push with the given additional data; returns the intent the app starts. */
    private static Intent open(String data) throws Exception {
        // The notification is an anonymous OSNotification whose only override returns the parsed
        // JSON as its additional data.
        JSONObject additional = new JSONObject(data);
        OSNotification notification = new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                return additional;
            }
        };
        GradsGateApplication app = (GradsGateApplication) RuntimeEnvironment.getApplication();
        new GradsGateNotificationOpenedHandler(app).notificationOpened(new OSNotificationOpenedResult(notification, null));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    /** Follows the launch through DispatchActivity and the main screen; returns the screen the main screen opens. */
    private static String screenOpened(Intent launch) {
        // Each activity is built and set up with the intent the previous one started, so the chain
        // runs as it would after a tap.
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class, launch).setup().get();
        Intent main = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, main).setup().get();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aMessagePushOpensTheMessages() throws Exception {
        Members.signIn(Members.seed(backend, "push-msg@example.com", "Pu", "Sher"));
        Intent launch = open("{\"notification_type\":\"messages\"}");
        // The notification_type value is passed on as the onesignal_data_type extra.
        assertEquals("messages", launch.getStringExtra("onesignal_data_type"));
        assertEquals(MessagesActivity.class.getName(), screenOpened(launch));
    }

    @Test
    public void eachPushTypeLeadsToItsScreen() throws Exception {
        Members.signIn(Members.seed(backend, "push-types@example.com", "Ty", "Pes"));
        assertEquals(ConnectionsActivity.class.getName(), screenOpened(open("{\"notification_type\":\"users_connected\"}")));
        assertEquals(NotificationsActivity.class.getName(), screenOpened(open("{\"notification_type\":\"posts\"}")));
        // Without a type the app just starts.
        assertFalse(open("{}").hasExtra("onesignal_data_type"));
        // Signed out, the type is not passed on.
        new SessionManager(RuntimeEnvironment.getApplication()).loginOut();
        // After loginOut the same messages push starts the app without the onesignal_data_type
        // extra.
        assertFalse(open("{\"notification_type\":\"messages\"}").hasExtra("onesignal_data_type"));
    }
}
