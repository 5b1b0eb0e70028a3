/*
 * Drives the authorization-key screen after a phone number is registered. The test waits for the
 * OTP SMS, lets more than a minute pass, then opens Activity_Register from the intent that the
 * login started. A wrong key must raise the invalid-key toast, and the parent's AUTHKEY must
 * register the number and finish the screen.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationKeyTest {
    private static final String ANITA = "9876543210";

    @Test
    public void withoutSmsTheAuthorizationKeyLogsIn() throws Exception {
        ActivityLogin login = App.loginForm();
        App.register(login, ANITA);
        App.await("the OTP SMS", () -> !App.school.smsTo(ANITA).isEmpty());
        // The key screen is built from the activity started after this wait, so the clock has to
        // be moved before the launch.
        App.pass(Duration.ofSeconds(61));
        Activity_Register keyScreen = App.launch(Activity_Register.class, App.started(Activity_Register.class));

        EditText key = keyScreen.findViewById(R.id.txt_AuthKey);
        key.setText("WRONGKEY0000000000000000");
        keyScreen.findViewById(R.id.btn_register).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Authorization Key"));

        // Pressing the change-number button starts ActivityLogin, but the same key screen and
        // EditText are reused afterwards for the correct key.
        keyScreen.findViewById(R.id.btn_changeNuber).performClick();
        App.started(ActivityLogin.class);

        key.setText(App.parent(ANITA, "AUTHKEY"));
        keyScreen.findViewById(R.id.btn_register).performClick();
        App.assertRegistered(ANITA);
        assertTrue(keyScreen.isFinishing());
    }
}
