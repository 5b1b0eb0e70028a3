/*
 * Checks the login form's refusals. A five-digit number is rejected at once with a toast. For a
 * number the school does not know, the school's reason appears in the no-internet panel, the
 * button turns to TRY AGAIN, and no parent is stored in SETUP.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RefusedNumberTest {

    @Test
    public void shortAndUnknownNumbersAreRefused() throws Exception {
        ActivityLogin login = App.loginForm();
        App.register(login, "98765");
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());

        App.register(login, "9000000001");
        TextView button = login.findViewById(R.id.Login_BtnRegister);
        // The school's answer arrives in the background, so both the button text and the reason
        // are awaited rather than read at once.
        App.await("TRY AGAIN", () -> button.getText().toString().equals("TRY AGAIN"));
        TextView reason = login.findViewById(R.id.txtloginnoInternet);
        App.await("the school's reason", () -> reason.getText().toString().contains("9000000001 is not registered"));
        assertTrue(login.findViewById(R.id.Login_PnlNoInernet).isShown());
        assertEquals("", App.value("select PARENTID from SETUP"));
    }
}
