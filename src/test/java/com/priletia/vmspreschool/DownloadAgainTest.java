package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadAgainTest {

    @Test
    public void settingsAndMessagesDownloadAgain() throws Exception {
        Activity_FrontPage front = App.childDashboard("9876543210", "Riya Rao");
        App.await("the messages", () -> App.value("select count(1) from MESSAGE").equals("3"));
        // The payment is added only after the messages arrived, so only the sync tapped below can
        // bring it in.
        App.schoolAdds("PAYMENTS", 0, "PAYMENTID", "602", "AMOUNT", "1500", "COMMENT", "Picnic", "TIMEVALUE", "2");
        App.tap(front.MyTag, "vms://?page=syncresources");
        assertEquals("Syncing tags and resource", ShadowToast.getTextOfLatestToast());
        assertTrue(PubVar.AppSettings.MasterServiceCommandStack.containsAll(List.of("TAGNAMES", "APPMASTERSYNC", "APPRESOURCES")));
        App.await("the payment the school added", () -> App.value("select COMMENT from PAYMENTS where PAYMENTID = '602'").equals("Picnic"));
        App.schoolAdds("PAYMENTS", 0, "PAYMENTID", "603", "AMOUNT", "700", "COMMENT", "Books", "TIMEVALUE", "3");
        App.tap(front.MyTag, "vms://?page=syncresources");
        App.await("every table, downloaded again before it is due", () -> App.value("select COMMENT from PAYMENTS where PAYMENTID = '603'").equals("Books"));
        // Multiplying by 1 makes SQLite compare the stored times as numbers; the latest must be
        // less than an hour ahead of now.
        assertTrue("tables that had nothing new are due again within the hour",
                Long.parseLong(App.value("select max(LASTPROCESSSTARTTIMEDOWNLOAD * 1) from AppMasterSync")) < System.currentTimeMillis() + 3_600_000);

        App.schoolAdds("MESSAGE", 0, "SERVERMESSAGEID", "5007", "TRANSACTIONID", "T5007", "MESSAGESUBJECT", "Lost and found", "NOOFATTACHMENT", "0", "TIMEVALUE", "0");
        App.tap(front.MyTag, "vms://?page=rechildsyncmessages");
        App.await("the missing message", () -> App.value("select MESSAGESUBJECT from MESSAGE where SERVERMESSAGEID = '5007'").equals("Lost and found"));

        App.tap(front.MyTag, "vms://?page=downloadallsettings");
        assertTrue(front.isFinishing());
        Activity_SyncMasterData sync = App.launch(Activity_SyncMasterData.class, App.started(Activity_SyncMasterData.class));
        // The screen's timer is cancelled so it stops running once the progress view has been
        // checked.
        sync.MyTimer.cancel();
        assertEquals(View.VISIBLE, sync.findViewById(R.id.DownloadTagProgress).getVisibility());
    }
}
