/*
 * Drives ActivityLogin's terms dialog three ways: a form from App.loginForm shows the REGISTER
 * button, while the dialog's negative button or a back key press each leave the screen finishing.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void termsLeadToTheFormOrCloseTheApp() throws Exception {
        ActivityLogin accepted = App.loginForm();
        assertEquals("REGISTER", ((TextView) accepted.findViewById(R.id.Login_BtnRegister)).getText().toString());

        ActivityLogin declined = App.loginScreen(new Intent(App.context(), ActivityLogin.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click's effect is checked only after App.idle; the back-key case below asserts with
        // no such step.
        App.idle();
        assertTrue(declined.isFinishing());

        ActivityLogin backed = App.loginScreen(new Intent(App.context(), ActivityLogin.class));
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());
    }
}
