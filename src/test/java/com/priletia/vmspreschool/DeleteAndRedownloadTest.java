/*
 * Opens a message's two downloaded files through the WebView and corrupts the picture. After its
 * confirmation, the redownload link must fetch the picture again byte for byte and call reshowdiv
 * in the page. Deleting the message then asks two questions: the first removes the MESSAGE row and
 * calls deletefile for T5001, and the second removes both files and their FILE rows.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeleteAndRedownloadTest {

    /**
     * Checks that the latest dialog contains the question and presses its positive button. It then
     * runs queued main-thread work so the button's action completes before the caller asserts.
     */
    private static void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(question));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    @Test
    public void brokenFilesDownloadAgainAndADeletedMessageTakesItsMediaAlong() throws Exception {
        Activity_FrontPage front = App.frontPage("9876543210");
        App.await("the message's files", () -> App.value("select count(1) from FILE where DOWNLOADFLAG = '1'").equals("2"));
        App.tap(front.MyTag, App.link(front.MyTag, "Riya Rao"));
        App.tap(front.MyTag, App.link(front.MyTag, "Messages"));
        App.tap(front.MyTag, App.link(front.MyTag, "Open (2 files)"));
        File picture = new File(App.value("select FILEPATH from FILE where FILENAME = 'Sports day.png'"));
        File pdf = new File(App.value("select FILEPATH from FILE where FILENAME = 'Sports day programme.pdf'"));
        // Overwriting the file keeps its path and FILE row but spoils its content, which the
        // redownload has to replace.
        Files.write(picture.toPath(), "broken".getBytes());

        App.tap(front.MyTag, App.link(front.MyTag, "Download the files again"));
        confirm("file is corrupted or missing");
        App.await("the files again", () -> App.value("select count(1) from FILE where DOWNLOADFLAG = '1'").equals("2"));
        // The length must match the source before the bytes are compared, so the comparison never
        // sees a partial write.
        App.await("the picture again", () -> picture.length() == new File("stubs/school/files/sportsday.png").length());
        assertArrayEquals(Files.readAllBytes(new File("stubs/school/files/sportsday.png").toPath()), Files.readAllBytes(picture.toPath()));
        assertTrue(shadowOf(front.MyTag).getLastLoadedUrl().startsWith("javascript:callbackfromandroid('reshowdiv',"));

        App.tap(front.MyTag, App.link(front.MyTag, "Delete"));
        confirm("Would you like to delete this file");
        assertEquals("javascript:callbackfromandroid('deletefile','T5001' );", shadowOf(front.MyTag).getLastLoadedUrl());
        assertEquals("", App.value("select MESSAGEID from MESSAGE where TRANSACTIONID = 'T5001'"));
        confirm("delete the media files of this message also");
        assertEquals("Media file of this message deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(picture.exists() || pdf.exists());
        assertEquals("0", App.value("select count(1) from FILE where TRANSACTIONID = 'T5001'"));
    }
}
