package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class AttachTest {

    @Test
    public void attachedFilesBecomeRowsOfTheirTransactionAndThePageShowsThem() throws Exception {
        Activity_FrontPage front = App.childDashboard("9876543210", "Riya Rao");
        App.tap(front.MyTag, App.link(front.MyTag, "Write to school"));
        App.attach(front, "Add a picture", new Intent().setData(App.deviceFile("painting.png", "stubs/school/files/arjun.png")));
        App.attach(front, "Add a document", new Intent().setData(App.deviceFile("form.pdf", "stubs/school/files/programme.pdf")));
        // The shadow answers by data source path, so the duration is registered for the copy the
        // app is expected to make in AppTempPath, before the pick.
        ShadowMediaMetadataRetriever.addMetadata(PubVar.AppSettings.AppTempPath + "/party.mp4", MediaMetadataRetriever.METADATA_KEY_DURATION, "7250000");
        App.attach(front, "Add a document", new Intent().setData(App.deviceFile("party.mp4", "stubs/school/files/programme.pdf")));

        // Robolectric's package manager has no camera, so one is registered to resolve
        // ACTION_IMAGE_CAPTURE.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(App.context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        App.tap(front.MyTag, App.link(front.MyTag, "Take a photo"));
        AttachFiles shot = App.launch(AttachFiles.class, App.started(AttachFiles.class));
        Intent capture = shadowOf(shot).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a picture to the EXTRA_OUTPUT uri the app chose, as a camera app would.
        Files.copy(new File("stubs/school/files/riya.png").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A camera that writes to EXTRA_OUTPUT returns no data, hence the null result intent.
        shadowOf(shot).receiveResult(capture, Activity.RESULT_OK, null);
        // Pausing and resuming the front page stands for the user returning from the camera.
        App.comeBack(front);

        // All four attachments must share one transaction id starting with P1001.
        assertEquals("1", App.value("select count(distinct TRANSACTIONID) from FILE where TRANSACTIONID like 'P1001%'"));
        // The jpg shot is left out because its name is generated; the appended "|" lets every
        // expected entry end in a separator, and 120 is what the test expects from the registered
        // 7250000.
        assertEquals("painting.png 64 64 png 0|form.pdf 0 0 pdf 0|party.mp4 0 0 mp4 120|", App.value("select group_concat(FILENAME || ' ' || HEIGHT || ' ' || WIDTH || ' ' || FILETYPE || ' ' || DURATION, '|') from FILE where TRANSACTIONID like 'P1001%' and FILETYPE <> 'jpg'") + "|");
        assertEquals(PubVar.AppSettings.AppTempPath + "/form.pdf", App.value("select FILEPATH from FILE where FILENAME = 'form.pdf'"));
        // The expected FILESIZEKB is the source's length as File.length gives it, in bytes.
        assertEquals(String.valueOf(new File("stubs/school/files/programme.pdf").length()), App.value("select FILESIZEKB from FILE where FILENAME = 'form.pdf'"));
        String shotPath = App.value("select FILEPATH from FILE where FILETYPE = 'jpg'");
        // The shot's file lives in AppTempPath under a name starting with JPEG_.
        assertTrue(shotPath.startsWith(PubVar.AppSettings.AppTempPath + "/JPEG_"));
        assertEquals("64 64 " + new File(shotPath).length(), App.value("select HEIGHT || ' ' || WIDTH || ' ' || FILESIZEKB from FILE where FILETYPE = 'jpg'"));
        String page = App.text(front.MyTag);
        assertTrue(page, page.contains("painting.png") && page.contains("form.pdf") && page.contains(".jpg"));
    }
}
