/*
 * Checks the first start: the launcher activity asks for permissions, and answering with all of
 * them granted starts the login screen. That screen shows the terms dialog, and once the terms are
 * accepted the form offers REGISTER and has a mobile number field.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForPermissionsAndOpensTheLoginScreen() throws Exception {
        App.freshProcess();
        Intent launcher = App.context().getPackageManager().getLaunchIntentForPackage(App.context().getPackageName());
        CheckPermission start = App.launch(CheckPermission.class, launcher);
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        // A new int array holds only zeros, and zero is PERMISSION_GRANTED, so every permission
        // asked for is reported granted; 100 is passed as the request code.
        start.onRequestPermissionsResult(100, asked, new int[asked.length]);

        ActivityLogin login = App.launch(ActivityLogin.class, App.started(ActivityLogin.class));
        App.idle();
        assertEquals(App.context().getString(R.string.Terms_Condition), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        App.acceptTerms();
        assertEquals("REGISTER", ((TextView) login.findViewById(R.id.Login_BtnRegister)).getText().toString());
        assertNotNull(login.findViewById(R.id.Login_TxtMobileNumber));
    }
}
