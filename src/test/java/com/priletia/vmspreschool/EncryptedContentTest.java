/*
 * Puts a picture, encoded with the key from EncoDecode.getSecretKey, on emulated mounted storage.
 * It then taps a showFile link whose SDCARD$ prefix stands for the activity's storage path. The
 * app must write the decoded bytes into its own folder on external storage and start an
 * ACTION_VIEW intent for that copy through the package's FileProvider.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedContentTest {

    @Test
    public void encryptedFileOnTheStorageIsDecryptedAndShown() throws Exception {
        Activity_FrontPage front = App.frontPage("9876543210");
        shadowOf(App.context()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        // The phone's storage: mounted, Android's mount folder, the storage with the school's content, the app's folder on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File("/storage").mkdirs();
        // The lesson is placed under getStoragePath because that is the folder the link's SDCARD$
        // prefix resolves to.
        File lesson = new File(front.getStoragePath(), "vmssmartclass/lesson.png");
        lesson.getParentFile().mkdirs();
        new File(Environment.getExternalStorageDirectory(), PubVar.AppSettings.AppName).mkdirs();
        byte[] picture = Files.readAllBytes(new File("stubs/school/files/riya.png").toPath());
        Files.write(lesson.toPath(), EncryptDecryptUtils.encode(EncoDecode.getSecretKey("asdf"), picture));

        App.forgetStarted();
        App.tap(front.MyTag, "vms://?page=showFile&file=SDCARD$/vmssmartclass/lesson.png");
        Intent[] viewer = new Intent[1];
        // The viewer is polled for, since it may be started after the tap has returned.
        App.await("the viewer", () -> (viewer[0] = shadowOf(App.context()).getNextStartedActivity()) != null);
        File shown = new File(Environment.getExternalStorageDirectory(), PubVar.AppSettings.AppName + "/lesson.png");
        // The shown copy must equal the original picture, not the encoded file on storage.
        assertArrayEquals(picture, Files.readAllBytes(shown.toPath()));
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals(FileProvider.getUriForFile(App.context(), "com.priletia.vmspreschool.provider", shown), viewer[0].getData());
    }
}
