/*
 * Drives the app from its launch intent in a loop. Each activity intent found is launched with all
 * requested permissions granted, given time to settle, and has its visible text printed. Any
 * services started meanwhile are then created and sent a start command, and the next started
 * activity is taken. The counter quiet counts rounds without a new activity and resets on each
 * launch, so the loop stops after 50 idle rounds of about 100 ms each.
 */
package com.priletia.vmspreschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the app as its Android host would, with the school's
 * stand-in. It opens the launcher activity from the manifest, grants what the app asks for, then
 * creates each activity and service the app starts, and prints what each screen shows, until the
 * app waits for its user.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        App.freshProcess();
        Intent next = App.context().getPackageManager().getLaunchIntentForPackage(App.context().getPackageName());
        for (int quiet = 0; quiet < 50; quiet++) {
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Before each launch, every permission listed in the manifest is granted again, so
                // no activity stops at a permission request.
                shadowOf(App.context()).grantPermissions(App.context().getPackageManager()
                        .getPackageInfo(App.context().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
                Activity activity = App.launch(type, next);
                // The two-second sleep followed by idle lets background work and posted tasks
                // finish before the screen is printed.
                Thread.sleep(2000);
                App.idle();
                System.out.println("\n=== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + " ===");
                print(activity.getWindow().getDecorView(), "");
                // Only the latest dialog is printed, and only while it is still showing.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("--- dialog ---");
                    print(dialog.getWindow().getDecorView(), "");
                }
                quiet = 0;
            }
            // Started services are drained in order; each is built from its own intent and sent
            // startCommand with flags 0 and start id 1.
            for (Intent service = shadowOf(App.context()).getNextStartedService(); service != null; service = shadowOf(App.context()).getNextStartedService()) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("\n=== service " + type.getSimpleName() + " started ===");
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            next = shadowOf(App.context()).getNextStartedActivity();
            Thread.sleep(100);
            App.idle();
        }
        System.out.println("\nThe app waits for its user.");
    }

    /**
     * Walks the view tree depth first, skipping hidden views along with their children. A web view
     * that loaded a file: page prints the page's text, a TextView prints its text when that is
     * non-empty, and other view groups recurse into their children with the same indent.
     */
    private static void print(View view, String indent) throws Exception {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView && String.valueOf(shadowOf((WebView) view).getLastLoadedUrl()).startsWith("file:")) {
            System.out.println(indent + "[page] " + App.text((WebView) view));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
