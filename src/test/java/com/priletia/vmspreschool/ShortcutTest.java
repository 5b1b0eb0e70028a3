/*
 * Checks that the createshortcut action pins one shortcut per child, labelled with the child's
 * name. Launching the front page with a shortcut's intent then sets the profile's child id and
 * shows that child's dashboard.
 */
package com.priletia.vmspreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void eachChildGetsAShortcutThatOpensItsDashboard() throws Exception {
        Activity_FrontPage front = App.childDashboard("9876543210", "Riya Rao");
        App.tap(front.MyTag, "vms://?page=createshortcut&branchid=1");
        List<String> names = new ArrayList<>();
        Intent arjuns = null;
        for (ShortcutInfo shortcut : App.context().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            names.add(shortcut.getShortLabel().toString());
            if (shortcut.getShortLabel().toString().equals("Arjun Rao")) arjuns = shortcut.getIntent();
        }
        // The labels are sorted before the comparison, so the order in which pinned shortcuts are
        // returned does not matter.
        assertEquals(List.of("Arjun Rao", "Riya Rao"), names.stream().sorted().toList());

        // Launched with the second child's shortcut intent, the front page switches the profile to
        // child 1002.
        Activity_FrontPage opened = App.launch(Activity_FrontPage.class, arjuns);
        assertEquals("1002", PubVar.Profile.ChildId);
        assertTrue(App.text(opened.MyTag).contains("Arjun Rao MessagesAttendance"));
    }
}
