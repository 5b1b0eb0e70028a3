/*
 * Checks that the relogin action starts the login activity, finishes the front page and empties
 * SETUP and CHILDLIST. The query joins the two counts as text, so 00 means both are zero.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReloginTest {

    @Test
    public void reloginClearsTheSessionAndGoesToTheLogin() throws Exception {
        Activity_FrontPage front = App.childDashboard("9876543210", "Riya Rao");
        App.tap(front.MyTag, "vms://?page=relogin");
        App.started(ActivityLogin.class);
        assertTrue(front.isFinishing());
        assertEquals("00", App.value("select (select count(1) from SETUP) || (select count(1) from CHILDLIST)"));
    }
}
