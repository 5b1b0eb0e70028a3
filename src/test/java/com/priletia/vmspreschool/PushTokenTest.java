/*
 * Checks the device's push token. A new token is saved on the device and reaches the school. The
 * page's getFcmID action then sends the device's own token again, after which the school's GCMID
 * starts with device- and matches SETUP.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private static final String ANITA = "9876543210";

    @Test
    public void newTokenAndTheFrontPagesTokenActionReachTheSchool() throws Exception {
        Activity_FrontPage front = App.frontPage(ANITA);
        Robolectric.buildService(MyAndroidFirebaseMsgService.class).create().get().onNewToken("token-from-fcm-0001");
        assertEquals("token-from-fcm-0001", PubVar.getFCMTOKEN(App.context()));
        // The token is sent in the background, so the test polls the school's record for the
        // parent until it changes.
        App.await("the token at the school", () -> "token-from-fcm-0001".equals(App.parent(ANITA, "GCMID")));
        assertEquals("token-from-fcm-0001", App.value("select GCMID from SETUP"));

        App.tap(front.MyTag, "vms://?page=getFcmID");
        App.await("the device's token at the school", () -> App.parent(ANITA, "GCMID").startsWith("device-"));
        assertEquals(App.parent(ANITA, "GCMID"), App.value("select GCMID from SETUP"));
    }
}
