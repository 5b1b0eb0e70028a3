/*
 * Checks the background service end to end after a logged-in, synced start. MasterServiceV3 is
 * started twice but must run only one VMS_MasterServicethread. It then has to fill the message and
 * school tables, download the message's two files into AppTempPath, post a notification and send
 * its log to the school. Removing the app's task must schedule an alarm that restarts the service.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    @Test
    public void serviceDownloadsTheDueTablesAndTheirFilesNotifiesAndSendsTheLog() throws Exception {
        App.synced(App.loggedIn("9876543210"));
        // MESSAGE starts empty, so the three rows awaited below can only come from the service.
        assertEquals("0", App.value("select count(1) from MESSAGE"));
        ServiceController<MasterServiceV3> service = Robolectric.buildService(MasterServiceV3.class, new Intent(App.context(), MasterServiceV3.class)).create().startCommand(0, 1);
        // A second start command must not add a second loop; the count scans every live thread by
        // name.
        service.startCommand(0, 2);
        assertEquals("one loop however often the service is started", 1,
                Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("VMS_MasterServicethread")).count());

        App.await("Anita's messages", () -> App.value("select count(1) from MESSAGE").equals("3"));
        // The four counts are concatenated, so 3211 means 3 attendance rows, 2 calendar rows, 1
        // meeting and 1 payment.
        App.await("attendance, calendar, meetings and payments", () -> App.value(
                "select (select count(1) from ATTENDANCE) || (select count(1) from SCHOOLCALENDER) || (select count(1) from PTAMEETINGS) || (select count(1) from PAYMENTS)").equals("3211"));
        App.await("the message's two files", () -> App.value("select count(1) from FILE where DOWNLOADFLAG = '1'").equals("2"));
        File picture = new File(App.value("select FILEPATH from FILE where FILENAME = 'Sports day.png'"));
        assertTrue(picture.isFile());
        assertEquals(PubVar.AppSettings.AppTempPath, picture.getParent());
        // Besides each file's DOWNLOADFLAG, the owning message's FILEDOWNLOADFLAG must become 1.
        assertEquals("1", App.value("select FILEDOWNLOADFLAG from MESSAGE where SERVERMESSAGEID = '5001'"));

        NotificationManager notifications = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
        App.await("a notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith("updates from sunrise preschool"));

        App.await("the log at the school", () -> !App.school.logs.isEmpty());
        assertTrue(App.school.logs.get(0).contains("Calling for Table"));

        // onTaskRemoved is called directly, and the check scans every scheduled alarm for a
        // service PendingIntent aimed at MasterServiceV3.
        service.get().onTaskRemoved(new Intent());
        assertTrue("removing the app's task sets an alarm that starts the service again", shadowOf(App.context().getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .anyMatch(alarm -> alarm.operation != null && shadowOf(alarm.operation).isService() && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(MasterServiceV3.class.getName())));
    }
}
