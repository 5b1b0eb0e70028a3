package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PageActionTest {
    private static final String ANITA = "9876543210";

    @Test
    public void otherVmsActionsAreAnsweredToThePageAndAlertsShowADialog() throws Exception {
        Activity_FrontPage front = App.childDashboard(ANITA, "Riya Rao");
        App.tap(front.MyTag, "vms://?page=apk_parent_holidays&cid=1001");
        // The answer is the last URL loaded into the web view: a callbackfromandroid call whose
        // first argument echoes the page name and whose second carries the page's HTML.
        String answer = shadowOf(front.MyTag).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:callbackfromandroid('apk_parent_holidays','<h3>Holidays</h3><ul><li>Winter holidays: 2026-12-24 to 2027-01-01</li>"));

        // In an alert: link, the text before # becomes the dialog title and the text after it
        // becomes the message.
        App.tap(front.MyTag, "alert:Fees#Fees are due on Monday");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fees are due on Monday", shadowOf(alert).getMessage().toString());
        assertEquals("Fees", shadowOf(alert).getTitle().toString());
    }
}
