/*
 * Feeds MyFirebaseService data messages built from a plain Bundle and checks the notifications it
 * posts. A message of type 2 posts nothing. A message of type 1 posts one notification, taking its
 * title from BookName and its text from Message, with an immutable content intent that opens
 * MainActivity.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.privivel.firebase.MyFirebaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseServiceTest {

    @Test
    public void typeOneDataMessagePostsANotificationThatOpensMain() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        receive("2");
        // The count is checked after the type 2 message, so the later count of one can only come
        // from the type 1 message.
        assertEquals(0, shadowOf(manager).size());

        receive("1");
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Lanterns in the Fog", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new chapter is out.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shadowOf(notification.contentIntent).isImmutable()); // required from Android 12 on
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A data message as Firebase hands it over (the host's part). */
    private static void receive(String type) {
        Bundle data = new Bundle();
        data.putString("Type", type);
        data.putString("BookName", "Lanterns in the Fog");
        data.putString("Message", "A new chapter is out.");
        // A new service is created for each message. Posted notifications collect in the
        // application's NotificationManager, where the test counts them.
        Robolectric.buildService(MyFirebaseService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }
}
