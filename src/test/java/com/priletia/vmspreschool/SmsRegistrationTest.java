/*
 * Checks registration by SMS. After the number is entered, the school sends an OTP SMS containing
 * the parent's key. Broadcasting that text as a successful SMS Retriever result then registers the
 * number. The test waits for the SMS to arrive and gives the app two simulated seconds to handle
 * the broadcast.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsRegistrationTest {
    private static final String ANITA = "9876543210";

    @Test
    public void smsWithTheKeyRegistersTheNumber() throws Exception {
        ActivityLogin login = App.loginForm();
        App.register(login, ANITA);
        App.await("the OTP SMS", () -> !App.school.smsTo(ANITA).isEmpty());
        String sms = App.school.smsTo(ANITA).get(0);
        assertTrue(sms, sms.contains(App.parent(ANITA, "AUTHKEY")));

        Bundle extras = new Bundle();
        // The broadcast carries a SUCCESS status and the message text under the extras keys of the
        // SMS Retriever API.
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, sms);
        App.context().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        App.pass(Duration.ofSeconds(2));
        App.assertRegistered(ANITA);
    }
}
