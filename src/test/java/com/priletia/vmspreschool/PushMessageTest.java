/*
 * Feeds push messages straight into the messaging service and checks what each kind does. A banner
 * push posts no notification and stores no message. A school message is notified and stored, and
 * its files are downloaded. An attendance push updates the attendance table and adds a second
 * notification.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Builds a RemoteMessage from a Bundle that holds fixed from and result keys plus the given
     * data pairs as string extras; a data key named from or result would replace the fixed value.
     */
    private static RemoteMessage push(Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "school");
        bundle.putString("result", "success");
        data.forEach(bundle::putString);
        return new RemoteMessage(bundle);
    }
    private static final String ANITA = "9876543210";

    @Test
    public void pushedMessageIsNotifiedAndStoredWithItsFilesAndBannersAreOnlyLogged() throws Exception {
        // The service receives these pushes with a parent already logged in and synced.
        App.synced(App.loggedIn(ANITA));
        MyAndroidFirebaseMsgService fcm = Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get();
        NotificationManager notifications = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);

        fcm.onMessageReceived(push(Map.of("BANNER", "BANNER", "MESSAGETEXT", "Annual day tickets")));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals("0", App.value("select count(1) from MESSAGE"));

        // The payload is the school's first MESSAGE row, so the stored subject and server id match
        // that row.
        fcm.onMessageReceived(push(App.school.rows("MESSAGE").get(0)));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New Message From School", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sports day", App.value("select MESSAGESUBJECT from MESSAGE where SERVERMESSAGEID = '5001'"));
        // File downloads finish after the call returns, so the test waits for both of the
        // message's files to be marked downloaded.
        App.await("the message's files", () -> App.value("select count(1) from FILE where TRANSACTIONID = 'T5001' and DOWNLOADFLAG = '1'").equals("2"));

        fcm.onMessageReceived(push(Map.of("SERVERMESSAGEID", "A3010", "MESSAGETYPE", "ATTENDANCE", "MESSAGETEXT", "Riya is absent today",
                "ATTENDANCEID", "3010", "STUDENTID", "1001", "ATTENDANCEDATE", "2026-12-16", "ATTENDANCEVALUE", "A", "TIMEVALUE", "9")));
        assertEquals("A", App.value("select ATTENDANCEVALUE from ATTENDANCE where ATTENDANCEID = '3010'"));
        // The banner added no notification, so a count of two means one for the message and one
        // for the attendance.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }
}
