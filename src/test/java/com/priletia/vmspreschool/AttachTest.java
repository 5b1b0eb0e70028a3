package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttachTest {

    /** A file in the phone's public folders, as a gallery or file picker would hand it on. */
    private static Uri deviceFile(String name, String from) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        Files.copy(new File(from).toPath(), file.toPath());
        return Uri.fromFile(file);
    }

    /** The page's ATTACH link opens AttachFiles, whose picker or camera answers with the given result. */
    private static void attach(Activity_FrontPage front, String intentType, Intent result) throws Exception {
        App.tap(front.MyTag, "vms://?page=ATTACH&intenttype=" + intentType + "&tranid=P1001&filecategory=MESSAGE");
        AttachFiles attach = App.launch(AttachFiles.class, App.started(AttachFiles.class));
        shadowOf(attach).receiveResult(shadowOf(attach).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertTrue(attach.isFinishing());
    }

    @Test
    public void attachedFilesBecomeRowsOfTheirTransactionAndThePageShowsThem() throws Exception {
        Activity_FrontPage front = App.frontPage("9876543210");
        App.tap(front.MyTag, App.link(front.MyTag, "Riya Rao"));
        App.tap(front.MyTag, App.link(front.MyTag, "Write to school"));

        attach(front, "GALLERY", new Intent().setData(deviceFile("painting.png", "stubs/school/files/arjun.png")));
        attach(front, "DOCUMENT", new Intent().setData(deviceFile("form.pdf", "stubs/school/files/programme.pdf")));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(App.context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        App.tap(front.MyTag, "vms://?page=ATTACH&intenttype=CAMERAPICTURE&tranid=P1001&filecategory=MESSAGE");
        AttachFiles shot = App.launch(AttachFiles.class, App.started(AttachFiles.class));
        Intent capture = shadowOf(shot).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File("stubs/school/files/riya.png").toPath(), new File(photo.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(shot).receiveResult(capture, Activity.RESULT_OK, null);
        App.comeBack(front);

        assertEquals("painting.png 64 64 png|form.pdf 0 0 pdf|", App.value("select group_concat(FILENAME || ' ' || HEIGHT || ' ' || WIDTH || ' ' || FILETYPE, '|') from FILE where TRANSACTIONID = 'P1001' and FILEPATH not like 'file:%'") + "|");
        assertEquals(PubVar.AppSettings.AppTempPath + "/form.pdf", App.value("select FILEPATH from FILE where FILENAME = 'form.pdf'"));
        assertEquals(String.valueOf(new File("stubs/school/files/programme.pdf").length()), App.value("select FILESIZEKB from FILE where FILENAME = 'form.pdf'"));
        assertTrue(App.value("select FILEPATH from FILE where FILETYPE = 'jpg'").startsWith("file:" + PubVar.AppSettings.AppTempPath + "/JPEG_"));
        String page = App.text(front.MyTag);
        assertTrue(page, page.contains("painting.png") && page.contains("form.pdf") && page.contains(".jpg"));
    }

    @Test
    public void profilePictureAndAPickWithNothing() throws Exception {
        Activity_FrontPage front = App.frontPage("9876543210");
        App.tap(front.MyTag, App.link(front.MyTag, "Riya Rao"));
        App.tap(front.MyTag, "vms://?page=getpictures&cid=1001");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AttachFiles attach = App.launch(AttachFiles.class, App.started(AttachFiles.class));
        assertEquals("profilepic", attach.getIntent().getStringExtra("SELECTIONTYPE"));
        shadowOf(attach).receiveResult(shadowOf(attach).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(deviceFile("riya-new.png", "stubs/school/files/riya.png")));
        assertEquals(" Profile Updated ", ShadowToast.getTextOfLatestToast());
        assertEquals(PubVar.AppSettings.AppTempPath + "/riya-new.png", App.value("select IMAGELOCALPATH from CHILDLIST where CHILDID = '1001'"));

        attach(front, "GALLERY", new Intent());
        assertEquals("No Files were chosen, Try Again.", ShadowToast.getTextOfLatestToast());
    }
}
