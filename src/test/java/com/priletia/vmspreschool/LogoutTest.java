/*
 * Logging out from the child dashboard and confirming the dialog must open ActivityLogin, empty
 * six tables and reset PubVar.Profile.ParentId to 0.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutAfterConfirmationClearsTheTablesAndGoesToTheLogin() throws Exception {
        Activity_FrontPage front = App.childDashboard("9876543210", "Riya Rao");
        App.tap(front.MyTag, "vms://?page=Logout");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation's queued work runs before the started activity is checked.
        App.idle();
        App.started(ActivityLogin.class);
        // The six counts are concatenated, so 000000 means every one of the tables is empty.
        assertEquals("000000", App.value("select (select count(1) from SETUP) || (select count(1) from CHILDLIST) || (select count(1) from BRANCH)"
                + " || (select count(1) from MESSAGE) || (select count(1) from FILE) || (select count(1) from PAYMENTS)"));
        assertEquals(0, PubVar.Profile.ParentId);
    }
}
