/*
 * Starts ActivityLogin with a link carrying an authorization key and a user id after $ separators.
 * A valid pair must register the number without sending another SMS. A key the school refuses must
 * show the school's reason, a TRY AGAIN button and the no-internet panel, and must leave SETUP
 * without a parent.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkSignInTest {
    private static final String ANITA = "9876543210";

    @Test
    public void linkWithKeyAndParentRegistersWithoutSms() throws Exception {
        // The SMS count is taken before the link is opened, so any SMS sent during sign-in would
        // show as a difference.
        int smsBefore = App.school.smsTo(ANITA).size();
        String link = "https://vmsparent.example/login$" + App.parent(ANITA, "AUTHKEY") + "$" + App.parent(ANITA, "USERID");
        App.loginScreen(new Intent(App.context(), ActivityLogin.class).setData(Uri.parse(link)));
        App.assertRegistered(ANITA);
        assertEquals(smsBefore, App.school.smsTo(ANITA).size());
    }

    @Test
    public void refusedLinkShowsTheSchoolsReason() throws Exception {
        String link = "https://vmsparent.example/login$AAAABBBBCCCCDDDDEEEEFFF$" + App.parent(ANITA, "USERID");
        ActivityLogin login = App.loginScreen(new Intent(App.context(), ActivityLogin.class).setData(Uri.parse(link)));
        TextView reason = login.findViewById(R.id.txtloginnoInternet);
        App.await("the school's reason", () -> reason.getText().toString().contains("not valid any more"));
        assertEquals("TRY AGAIN", ((TextView) login.findViewById(R.id.Login_BtnRegister)).getText().toString());
        assertTrue(login.findViewById(R.id.Login_PnlNoInernet).isShown());
        assertEquals("", App.value("select PARENTID from SETUP"));
    }
}
