/*
 * Shows that a COMMAND extra broadcast to INTENT_RECEIVER_MASTERSERVICE lands on
 * MasterServiceCommandStack and that the running service acts on it. DOWNLOADTABELS fetches a
 * newly added MESSAGE row, and TAGNAMES fetches a new tag.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    @Test
    public void commandBroadcastReachesTheStackAndTheServiceRunsIt() throws Exception {
        App.synced(App.loggedIn("9876543210"));
        MasterServiceV3 service = Robolectric.buildService(MasterServiceV3.class, new Intent(App.context(), MasterServiceV3.class)).create().startCommand(0, 1).get();
        // The new rows are added only after the first pass is over (thread dead,
        // SyncProcessingList empty), so they can only arrive through the commands.
        App.await("the service's first pass to end", () -> App.value("select count(1) from MESSAGE").equals("3") && service.Thread_DownloadSyncData != null
                && !service.Thread_DownloadSyncData.isAlive() && service.SyncDataObj.SyncProcessingList.isEmpty());

        App.schoolAdds("MESSAGE", 1, "SERVERMESSAGEID", "5006", "MESSAGESUBJECT", "Library day", "TIMEVALUE", "6");
        App.context().sendBroadcast(new Intent(PubVar.INTENTNAMES.INTENT_RECEIVER_MASTERSERVICE).putExtra("COMMAND", "DOWNLOADTABELS"));
        App.idle();
        assertTrue(PubVar.AppSettings.MasterServiceCommandStack.contains("DOWNLOADTABELS"));
        PubVar.MainTaskThread.interrupt(); // wakes the service's loop from its 20-second sleep
        App.await("the new message", () -> App.value("select MESSAGESUBJECT from MESSAGE where SERVERMESSAGEID = '5006'").equals("Library day"));

        App.schoolAdds("TAGNAMES", 0, "UNIQUENO", "T021", "TAGNAME", "apk_parent_library", "TAGID", "21");
        App.context().sendBroadcast(new Intent(PubVar.INTENTNAMES.INTENT_RECEIVER_MASTERSERVICE).putExtra("COMMAND", "TAGNAMES"));
        // Idling first delivers the broadcast, so the command is already stacked when the
        // interrupted loop wakes.
        App.idle();
        PubVar.MainTaskThread.interrupt();
        App.await("the school's new page", () -> App.value("select count(1) from TAGNAMES where TAGNAME = 'apk_parent_library'").equals("1"));
    }
}
