/*
 * Walks the front page's WebView. The child link sets PubVar.Profile.ChildId and shows the
 * dashboard, and Messages lists a message. Each back press then returns one page, and the third
 * finishes the activity.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChildDashboardTest {
    private static final String ANITA = "9876543210";

    @Test
    public void childLinkOpensTheDashboardAndBackGoesToThePreviousPage() throws Exception {
        Activity_FrontPage front = App.frontPage(ANITA);
        assertTrue(App.text(front.MyTag).contains("Riya Rao Nursery A, Sunrise Preschool"));

        // App.text flattens the WebView's text, so the dashboard's link labels appear run together
        // in the expected string.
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
        // Once the child list is reached, one more back press leaves the activity.
        front.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(front.isFinishing());
    }
}
