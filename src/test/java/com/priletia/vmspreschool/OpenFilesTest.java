package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenFilesTest {

    /**
     * Unwraps a chooser: it asserts the intent really is ACTION_CHOOSER and returns the target
     * intent carried in EXTRA_INTENT, so the caller can check the real type and extras.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Takes the oldest started activity intent not yet read; each call consumes one, so the calls
     * must follow the taps in the same order.
     */
    private static Intent next() {
        return shadowOf(App.context()).getNextStartedActivity();
    }

    @Test
    public void picturesPdfsAndMessagesOpenInViewersOrGoToAChooser() throws Exception {
        Activity_FrontPage front = App.frontPage("9876543210");
        shadowOf(App.context()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        // Waits until both files of the message are marked downloaded, because the Open link and
        // the FILEPATH values read below depend on that.
        App.await("the message's files", () -> App.value("select count(1) from FILE where DOWNLOADFLAG = '1'").equals("2"));
        App.tap(front.MyTag, App.link(front.MyTag, "Riya Rao"));
        App.tap(front.MyTag, App.link(front.MyTag, "Messages"));
        App.tap(front.MyTag, App.link(front.MyTag, "Open (2 files)"));
        String picture = App.value("select FILEPATH from FILE where FILENAME = 'Sports day.png'");
        String pdf = App.value("select FILEPATH from FILE where FILENAME = 'Sports day programme.pdf'");
        // Discards intents started while navigating, so the next() after the Open tap returns the
        // viewer and not a navigation intent.
        App.forgetStarted();

        App.tap(front.MyTag, App.link(front.MyTag, "Open"));
        Intent viewer = next();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://com.priletia.vmspreschool.provider/app_external_files/VMSPARENT/VMSIMAGE/Sports%20day.png", viewer.getData().toString());

        App.tap(front.MyTag, "vms://?page=preview&file=" + picture);
        Intent preview = next();
        assertEquals(Uri.parse("file://" + picture), preview.getData());
        assertEquals("image/png", preview.getType());

        App.tap(front.MyTag, "vms://?page=sharefile&filepath=" + picture);
        Intent share = chosen(next());
        assertEquals("image/*", share.getType());
        assertEquals("content://com.priletia.vmspreschool.provider/app_external_files/VMSPARENT/VMSIMAGE/Sports%20day.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        App.tap(front.MyTag, App.link(front.MyTag, "Share the message"));
        String sharedText = chosen(next()).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sharedText.startsWith("Sports day\n\nhttps://schoolportal.example/message.asp?id=5001&REFERENCEID=101&SOURCE=VMSAPP&BRID=1"));

        App.tap(front.MyTag, "vms://?page=showFile&filepath=" + pdf);
        // The showFile action starts ShowPDF, and launching it from that intent lets the test
        // check that its web view loads the bundled pdf.js viewer with the file path and
        // page-width zoom.
        ShowPDF reader = App.launch(ShowPDF.class, App.started(ShowPDF.class));
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + pdf + "#zoom=page-width", shadowOf(reader.MywebView).getLastLoadedUrl());
        // The first reader button opens the PDF in an outside app with the application/pdf type;
        // the second shares it, and only the share goes through a chooser.
        reader.findViewById(R.id.bntPdfNotSeen).performClick();
        Intent outside = next();
        assertEquals("application/pdf", outside.getType());
        assertTrue(outside.getData().toString().endsWith("/Sports%20day%20programme.pdf"));
        reader.findViewById(R.id.bntPdfShare).performClick();
        assertEquals("application/pdf", chosen(next()).getType());
    }
}
