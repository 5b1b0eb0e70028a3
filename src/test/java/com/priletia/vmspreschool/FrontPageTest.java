package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {
    private static final String ANITA = "9876543210";

    @Test
    public void syncDownloadsTheSchoolThenStartsStraightOnTheFrontPage() throws Exception {
        Activity_SyncMasterData sync = App.loggedIn(ANITA);
        assertEquals(View.VISIBLE, sync.findViewById(R.id.DownloadTagProgress).getVisibility());
        App.synced(sync);
        for (int tick : new int[]{R.id.DownloadTagTick, R.id.DownloadSettingsTick, R.id.DownloadResourceTick, R.id.DownloadBranchTick, R.id.DownloadChildTick}) {
            assertEquals(View.VISIBLE, sync.findViewById(tick).getVisibility());
        }
        assertEquals("20", App.value("select max(TAGID) from TAGNAMES"));
        assertEquals("0", App.value("select count(1) from APPRESOURCES where SYNCFLAG = '0'"));
        assertEquals("IX_CHILDLIST_CHILD", App.value("select name from sqlite_master where name = 'IX_CHILDLIST_CHILD'"));
        assertTrue(new File(PubVar.AppSettings.AppHtmlPath, "banner.png").isFile());
        assertEquals("2", App.value("select count(1) from CHILDLIST"));
        assertTrue(Long.parseLong(App.value("select LASTMASTERSYNCTIME from SETUP")) > 0);

        App.launch(Activity_SyncMasterData.class, new Intent(App.context(), Activity_SyncMasterData.class));
        App.started(Activity_FrontPage.class);
    }

    @Test
    public void childLinkOpensTheDashboardAndBackGoesToThePreviousPage() throws Exception {
        Activity_FrontPage front = App.frontPage(ANITA);
        assertTrue(App.text(front.MyTag).contains("Riya Rao Nursery A, Sunrise Preschool"));

        App.tap(front.MyTag, App.link(front.MyTag, "Riya Rao"));
        assertEquals("1001", PubVar.Profile.ChildId);
        String dashboard = App.text(front.MyTag);
        assertTrue(dashboard, dashboard.contains("Riya Rao MessagesAttendanceCalendarPTA meetingsPayments"));

        App.tap(front.MyTag, App.link(front.MyTag, "Messages"));
        assertTrue(App.text(front.MyTag).contains("Sports day"));

        front.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(App.text(front.MyTag).contains("MessagesAttendance"));
        front.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(App.text(front.MyTag).contains("Select your child"));
        front.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(front.isFinishing());
    }

    @Test
    public void otherVmsActionsAreAnsweredToThePageAndAlertsShowADialog() throws Exception {
        Activity_FrontPage front = App.frontPage(ANITA);
        App.tap(front.MyTag, App.link(front.MyTag, "Riya Rao"));
        App.tap(front.MyTag, "vms://?page=apk_parent_holidays&cid=1001");
        String answer = shadowOf(front.MyTag).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:callbackfromandroid('apk_parent_holidays','<h3>Holidays</h3><ul><li>Winter holidays: 2026-12-24 to 2027-01-01</li>"));

        App.tap(front.MyTag, "alert:Fees#Fees are due on Monday");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fees are due on Monday", shadowOf(alert).getMessage().toString());
        assertEquals("Fees", shadowOf(alert).getTitle().toString());
    }

    @Test
    public void buttonsAndTheTableUpdatedNotice() throws Exception {
        Activity_FrontPage front = App.frontPage(ANITA);
        App.context().sendBroadcast(new Intent(PubVar.INTENTNAMES.INTENT_RECEIVER_SYNCDOWNLOADED).putExtra(PubVar.INTENTNAMES.INTENT_TABLEUPDATED, "MESSAGE"));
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
        assertTrue(front.isFinishing());
    }
}
