package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String ANITA = "9876543210";

    private ActivityLogin loginForm() throws Exception {
        ActivityLogin login = App.loginScreen(new Intent(App.context(), ActivityLogin.class));
        App.acceptTerms();
        return login;
    }

    private void assertLoggedInAs(String number) throws Exception {
        App.started(Activity_SyncMasterData.class);
        assertEquals(App.parent(number, "USERID"), App.value("select PARENTID from SETUP"));
        assertEquals(App.parent(number, "AUTHKEY"), App.value("select AUTHKEY from SETUP"));
        assertEquals(number, App.value("select USERNAME from SETUP"));
    }

    @Test
    public void termsLeadToTheFormOrCloseTheApp() throws Exception {
        ActivityLogin accepted = loginForm();
        assertEquals("REGISTER", ((TextView) accepted.findViewById(R.id.Login_BtnRegister)).getText().toString());

        ActivityLogin declined = App.loginScreen(new Intent(App.context(), ActivityLogin.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(declined.isFinishing());

        ActivityLogin backed = App.loginScreen(new Intent(App.context(), ActivityLogin.class));
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());
    }

    @Test
    public void smsWithTheKeyRegistersTheNumber() throws Exception {
        ActivityLogin login = loginForm();
        App.register(login, ANITA);
        App.await("the OTP SMS", () -> !App.school.smsTo(ANITA).isEmpty());
        String sms = App.school.smsTo(ANITA).get(0);
        assertTrue(sms, sms.contains(App.parent(ANITA, "AUTHKEY")));

        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, sms);
        App.context().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        App.pass(Duration.ofSeconds(2));
        assertLoggedInAs(ANITA);
    }

    @Test
    public void shortAndUnknownNumbersAreRefused() throws Exception {
        ActivityLogin login = loginForm();
        App.register(login, "98765");
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());

        App.register(login, "9000000001");
        TextView button = login.findViewById(R.id.Login_BtnRegister);
        App.await("TRY AGAIN", () -> button.getText().toString().equals("TRY AGAIN"));
        TextView reason = login.findViewById(R.id.txtloginnoInternet);
        App.await("the school's reason", () -> reason.getText().toString().contains("9000000001 is not registered"));
        assertTrue(login.findViewById(R.id.Login_PnlNoInernet).isShown());
        assertEquals("", App.value("select PARENTID from SETUP"));
    }

    @Test
    public void withoutSmsTheAuthorizationKeyLogsIn() throws Exception {
        ActivityLogin login = loginForm();
        App.register(login, ANITA);
        App.await("the OTP SMS", () -> !App.school.smsTo(ANITA).isEmpty());
        App.pass(Duration.ofSeconds(61));
        Activity_Register keyScreen = App.launch(Activity_Register.class, App.started(Activity_Register.class));

        EditText key = keyScreen.findViewById(R.id.txt_AuthKey);
        key.setText("WRONGKEY0000000000000000");
        keyScreen.findViewById(R.id.btn_register).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Authorization Key"));

        keyScreen.findViewById(R.id.btn_changeNuber).performClick();
        App.started(ActivityLogin.class);

        key.setText(App.parent(ANITA, "AUTHKEY"));
        keyScreen.findViewById(R.id.btn_register).performClick();
        assertLoggedInAs(ANITA);
        assertTrue(keyScreen.isFinishing());
    }

    @Test
    public void linkWithKeyAndParentRegistersWithoutSms() throws Exception {
        int smsBefore = App.school.smsTo(ANITA).size();
        String link = "https://vmsparent.example/login$" + App.parent(ANITA, "AUTHKEY") + "$" + App.parent(ANITA, "USERID");
        App.loginScreen(new Intent(App.context(), ActivityLogin.class).setData(Uri.parse(link)));
        assertLoggedInAs(ANITA);
        assertEquals(smsBefore, App.school.smsTo(ANITA).size());
    }
}
