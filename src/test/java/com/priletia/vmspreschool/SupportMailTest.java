/*
 * Checks the support mail and the saved e-mail address. The SENDEMAIL action opens a chooser
 * around an rfc822 mail to the support address; the mail body lists each child with class and
 * section and ends with the parent's number. The sendmailws action saves a new address into SETUP
 * and confirms it on the page.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportMailTest {
    private static final String ANITA = "9876543210";

    @Test
    public void supportMailListsTheChildrenAndTheEmailAddressIsKept() throws Exception {
        Activity_FrontPage front = App.childDashboard(ANITA, "Riya Rao");
        App.tap(front.MyTag, "vms://?page=SENDEMAIL");
        // The started activity is a chooser, so the mail itself is read from its EXTRA_INTENT.
        Intent mail = shadowOf(App.context()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@school-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(": Riya Rao Nursery(A)") && body.contains(": Arjun Rao LKG(A)") && body.endsWith("Parent Number:" + ANITA));

        App.tap(front.MyTag, App.link(front.MyTag, "Settings"));
        App.tap(front.MyTag, App.link(front.MyTag, "My e-mail address"));
        // The address arrives URL-encoded, with %40 standing for @, and is stored decoded.
        App.tap(front.MyTag, "vms://?page=apk_parent_sendmailws&emailid=anita%40new.example");
        assertTrue(shadowOf(front.MyTag).getLastLoadedUrl().contains("Your e-mail address anita@new.example is saved."));
        assertEquals("anita@new.example", App.value("select EMAILADDRESS from SETUP"));
    }
}
