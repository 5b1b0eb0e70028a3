/*
 * Checks the sync screen when the school cannot be reached. A login link carrying the parent's key
 * and user id starts the sync, with the HTTPS proxy pointed at a port where nothing listens. Once
 * the request has failed, running the timer task once shows the configuration warning, and its
 * ignore button goes on to the front page. A second sync screen left for 90 seconds shows a
 * slow-internet dialog, whose button returns to login and finishes that screen.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SlowNetworkTest {

    @Test
    public void withoutTheSchoolTheSyncWarnsThenOffersToLogInAgain() throws Exception {
        String link = "https://vmsparent.example/login$" + App.parent("9876543210", "AUTHKEY") + "$" + App.parent("9876543210", "USERID");
        App.loginScreen(new Intent(App.context(), ActivityLogin.class).setData(Uri.parse(link)));
        Intent syncIntent = App.started(Activity_SyncMasterData.class);
        System.setProperty("https.proxyPort", "1"); // nothing listens there: the school can't be reached
        Activity_SyncMasterData sync = App.launch(Activity_SyncMasterData.class, syncIntent);
        // The timer is cancelled so that the test runs the check task itself, once the failed
        // request has set its end time.
        sync.MyTimer.cancel();
        // A positive end time shows that the failed request has finished, so running the task now
        // sees the failure.
        App.await("the sync's request to fail", () -> sync.SyncMasterDataObj.MastLastTimeValueCheckEndTime > 0);
        sync.MyTaskObj.run();
        App.idle();
        assertEquals(View.VISIBLE, sync.findViewById(R.id.LinerLayoutConfigWarning).getVisibility());
        sync.findViewById(R.id.BtnConfigWarningIgnore).performClick();
        App.started(Activity_FrontPage.class);

        Activity_SyncMasterData waiting = App.launch(Activity_SyncMasterData.class, syncIntent);
        waiting.MyTimer.cancel();
        // Its timer is cancelled too, so only simulated time passes before the dialog is checked.
        App.pass(Duration.ofSeconds(90));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString().contains("very slow internet or no internet"));
        dialog.findViewById(R.id.btn_dialog).performClick();
        App.started(ActivityLogin.class);
        assertTrue(waiting.isFinishing());
    }
}
