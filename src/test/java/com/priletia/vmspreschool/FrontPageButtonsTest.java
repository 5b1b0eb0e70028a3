/*
 * Checks that an INTENT_RECEIVER_SYNCDOWNLOADED broadcast naming a table shows a toast. It also
 * checks four front-page buttons: one lists the sync tables, one stacks the tag, master-sync and
 * resource commands, one refuses mail for this branch, and one reopens the master sync with
 * checkfiles and checkMastertime set.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrontPageButtonsTest {
    private static final String ANITA = "9876543210";

    @Test
    public void buttonsAndTheTableUpdatedNotice() throws Exception {
        Activity_FrontPage front = App.frontPage(ANITA);
        App.context().sendBroadcast(new Intent(PubVar.INTENTNAMES.INTENT_RECEIVER_SYNCDOWNLOADED).putExtra(PubVar.INTENTNAMES.INTENT_TABLEUPDATED, "MESSAGE"));
        // The broadcast reaches the front page's receiver only when the main looper runs, so the
        // toast is read after idling.
        App.idle();
        assertEquals("Table Updated MESSAGE", ShadowToast.getTextOfLatestToast());

        front.findViewById(R.id.btnSyncMaster).performClick();
        assertTrue(App.text(front.MyTag).contains("ATTENDANCE Attendance"));

        front.findViewById(R.id.btnSyncTag).performClick();
        assertTrue(PubVar.AppSettings.MasterServiceCommandStack.containsAll(java.util.Arrays.asList("TAGNAMES", "APPMASTERSYNC", "APPRESOURCES")));

        front.findViewById(R.id.btnsendmail).performClick();
        assertEquals("Not enabled for this branch.", ShadowToast.getTextOfLatestToast());

        front.findViewById(R.id.btnCreateTag).performClick();
        assertEquals("checkfiles", App.started(Activity_SyncMasterData.class).getStringExtra("checkfiles"));
        assertTrue(PubVar.Profile.checkMastertime);
        // Opening the master sync also finishes the front page.
        assertTrue(front.isFinishing());
    }
}
