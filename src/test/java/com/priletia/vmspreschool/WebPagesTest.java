/*
 * Taps dashboard links and checks where each one goes. The fees portal and the gallery open in
 * ShowMyWebContent, the Facebook and store links leave the app with their URL as intent data, and
 * the call link starts a dial intent. A portal resource load with no network then shows the
 * bundled offline page.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String ANITA = "9876543210";

    @Test
    public void webAndLinkActionsOpenPagesInTheAppOrOutsideAndTelDials() throws Exception {
        Activity_FrontPage front = App.childDashboard(ANITA, "Riya Rao");
        App.tap(front.MyTag, App.link(front.MyTag, "Settings"));

        App.tap(front.MyTag, App.link(front.MyTag, "Pay fees online"));
        ShowMyWebContent portal = App.launch(ShowMyWebContent.class, App.started(ShowMyWebContent.class));
        // The portal login URL is built from the parent's number and the AUTHKEY held for that
        // parent, with fees.asp as the target.
        assertEquals("https://schoolportal.example/login.asp?username= " + ANITA + "&key= " + App.parent(ANITA, "AUTHKEY") + "&target=fees.asp",
                shadowOf(portal.MywebView).getLastLoadedUrl());
        String feesPage = "https://schoolportal.example/vms/fees.asp?term=2";
        // A true return from shouldOverrideUrlLoading means the WebView does not load the page
        // itself; the next assertion shows that the app loaded it.
        assertTrue("the app loads the portal's link, the WebView not again", shadowOf(portal.MywebView).getWebViewClient().shouldOverrideUrlLoading(portal.MywebView, feesPage));
        assertEquals(feesPage, shadowOf(portal.MywebView).getLastLoadedUrl());

        App.tap(front.MyTag, App.link(front.MyTag, "Photo gallery"));
        assertEquals("https://www.schoolportal.example/gallery", App.started(ShowMyWebContent.class).getStringExtra("url"));

        App.tap(front.MyTag, App.link(front.MyTag, "Our Facebook page"));
        // Each getNextStartedActivity call takes the next launched intent, so the Facebook, store
        // and dial checks read them in tap order.
        Intent browser = shadowOf(App.context()).getNextStartedActivity();
        assertEquals(Uri.parse("https://facebook.com/sunrisepreschool"), browser.getData());
        App.tap(front.MyTag, App.link(front.MyTag, "Update the app"));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.priletia.vmspreschool"), shadowOf(App.context()).getNextStartedActivity().getData());
        App.tap(front.MyTag, App.link(front.MyTag, "Call the school"));
        Intent dial = shadowOf(App.context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+919800000001"), dial.getData());

        // Clearing the active network makes the next resource load switch the portal opened above
        // to no_internet.html.
        shadowOf(App.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(portal.MywebView).getWebViewClient().onLoadResource(portal.MywebView, "https://schoolportal.example/vms.css");
        assertEquals("file:///android_res/raw/no_internet.html", shadowOf(portal.MywebView).getLastLoadedUrl());
    }
}
