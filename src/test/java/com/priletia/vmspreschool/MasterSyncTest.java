/*
 * Follows the first master sync after login. The screen shows its progress and then five ticks,
 * and the database ends with tags, synced resources, the child-list index, a banner file, two
 * children and a sync time. Opening the sync screen again goes straight to the front page. The
 * second test checks that a destroyed sync screen runs no further periodic system checks.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MasterSyncTest {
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

        // With LASTMASTERSYNCTIME now set, a second launch starts Activity_FrontPage instead of
        // syncing again.
        App.launch(Activity_SyncMasterData.class, new Intent(App.context(), Activity_SyncMasterData.class));
        App.started(Activity_FrontPage.class);
    }

    @Test
    public void leavingTheSyncScreenStopsItsChecks() throws Exception {
        String link = "https://vmsparent.example/login$" + App.parent(ANITA, "AUTHKEY") + "$" + App.parent(ANITA, "USERID");
        App.loginScreen(new Intent(App.context(), ActivityLogin.class).setData(Uri.parse(link)));
        ActivityController<Activity_SyncMasterData> screen = Robolectric.buildActivity(Activity_SyncMasterData.class, App.started(Activity_SyncMasterData.class)).setup();
        screen.pause().stop().destroy();
        // The sync object keeps working after the screen is destroyed until the time-value check
        // ends. The loop then runs the main looper for eight seconds so that any leftover check
        // would fire.
        App.await("the school's time values", () -> screen.get().SyncMasterDataObj.MastLastTimeValueCheckEndTime > 0);
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            App.idle(); // longer than the screen's 5-second checks
        }
        // SystemCheckCompleted stays empty only if no check ran after the screen was destroyed.
        assertTrue("the closed screen checked nothing more", screen.get().SyncMasterDataObj.SystemCheckCompleted.isEmpty());
    }
}
