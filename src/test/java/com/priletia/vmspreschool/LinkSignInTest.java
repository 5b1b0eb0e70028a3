package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkSignInTest {
    private static final String ANITA = "9876543210";

    @Test
    public void linkWithKeyAndParentRegistersWithoutSms() throws Exception {
        int smsBefore = App.school.smsTo(ANITA).size();
        String link = "https://vmsparent.example/login$" + App.parent(ANITA, "AUTHKEY") + "$" + App.parent(ANITA, "USERID");
        App.loginScreen(new Intent(App.context(), ActivityLogin.class).setData(Uri.parse(link)));
        App.assertRegistered(ANITA);
        assertEquals(smsBefore, App.school.smsTo(ANITA).size());
    }
}
