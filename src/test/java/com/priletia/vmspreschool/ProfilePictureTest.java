/*
 * Runs the profile picture flow twice: once picking a device file and once returning a result with
 * no data. Each round requests pictures, picks the second dialog item, launches the AttachFiles
 * activity this starts with the profilepic selection type, and feeds a result back to its pending
 * request.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {

    @Test
    public void profilePictureAndAPickWithNothing() throws Exception {
        Activity_FrontPage front = App.childDashboard("9876543210", "Riya Rao");
        for (String picked : new String[]{"riya-new.png", null}) {
            App.tap(front.MyTag, "vms://?page=getpictures&cid=1001");
            // Index 1 is the second item in the picture dialog, the one that leads to AttachFiles.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            AttachFiles attach = App.launch(AttachFiles.class, App.started(AttachFiles.class));
            assertEquals("profilepic", attach.getIntent().getStringExtra("SELECTIONTYPE"));
            // A null pick returns an intent with no data, which produces the no-files toast. The
            // real pick ends up under the temp folder, and that path is stored for the child.
            Intent result = picked == null ? new Intent() : new Intent().setData(App.deviceFile(picked, "stubs/school/files/riya.png"));
            shadowOf(attach).receiveResult(shadowOf(attach).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        }
        assertEquals("No Files were chosen, Try Again.", ShadowToast.getTextOfLatestToast());
        assertEquals(PubVar.AppSettings.AppTempPath + "/riya-new.png", App.value("select IMAGELOCALPATH from CHILDLIST where CHILDID = '1001'"));
    }
}
