package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        App.launch(Activity_SyncMasterData.class, new Intent(App.context(), Activity_SyncMasterData.class));
        App.started(Activity_FrontPage.class);
    }
}
