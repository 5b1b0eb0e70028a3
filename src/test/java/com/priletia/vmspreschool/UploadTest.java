/*
 * Follows a parent's message with one picture from the child dashboard to the school. The picture
 * is attached and stored under a transaction id, and the save link carries that id.
 * MasterServiceV3 then sends the text and the file to App.school.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void savedMessageAndItsAttachedPictureGoToTheSchool() throws Exception {
        Activity_FrontPage front = App.childDashboard("9876543210", "Riya Rao");
        App.tap(front.MyTag, App.link(front.MyTag, "Write to school"));
        App.attach(front, "Add a picture", new Intent().setData(App.deviceFile("class-photo.png", "stubs/school/files/riya.png")));
        // The attachment's FILE row is found by the transaction prefix P1001, which matches
        // cid=1001 in the save link below.
        String tranid = App.value("select TRANSACTIONID from FILE where TRANSACTIONID like 'P1001%'");
        App.comeBack(front);
        assertTrue(App.text(front.MyTag).contains("class-photo.png"));

        // The encoded message decodes to "May Riya bring a hat?", the same text awaited at the
        // school below.
        App.tap(front.MyTag, "vms://?page=apk_parent_savemessage&cid=1001&tranid=" + tranid + "&_uploadstack=MESSAGE&_uploadfile=1&subject=Picnic&message=May%20Riya%20bring%20a%20hat%3F");
        assertTrue(shadowOf(front.MyTag).getLastLoadedUrl().contains("Your message is sent to the school."));
        // Before any sync the row holds SYNCFLAG 0 and one attachment, which gives "0 1".
        assertEquals("0 1", App.value("select SYNCFLAG || ' ' || NOOFATTACHMENT from MESSAGE where MESSAGETYPE = 'EMAILTOSCHOOL'"));

        Robolectric.buildService(MasterServiceV3.class, new Intent(App.context(), MasterServiceV3.class)).create().startCommand(0, 1);
        App.await("the message at the school", () -> App.school.rows("MESSAGE").stream().anyMatch(row -> "May Riya bring a hat?".equals(row.get("MESSAGETEXT"))));
        // SchoolServer.upload numbers a new row as 9000 plus the table's row count, e.g. 9002 for
        // a table of two rows, so a leading 9 marks an id the school handed back.
        App.await("the school's id for it", () -> App.value("select SERVERMESSAGEID from MESSAGE where MESSAGETYPE = 'EMAILTOSCHOOL' and SYNCFLAG = '1'").startsWith("9"));
        App.await("the picture's upload", () -> App.value("select FILEUPLOADFLAG from FILE where FILENAME = 'class-photo.png'").equals("1"));
        File uploaded = new File(App.value("select FILEPATH from FILE where FILENAME = 'class-photo.png'"));
        assertArrayEquals(Files.readAllBytes(uploaded.toPath()), App.school.receivedFiles.get("class-photo.png"));
    }
}
