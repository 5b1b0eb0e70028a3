/*
 * Handles the terms dialog's ACCEPT button by re-running checkLogin to show the login layout; the
 * dialog closes itself.
 */
package com.priletia.vmspreschool;

import android.content.DialogInterface;

class TermsRetryListener implements DialogInterface.OnClickListener {
    final ActivityLogin activity;

    TermsRetryListener(final ActivityLogin activity_) {
        this.activity = activity_;

    }

    public void onClick(final DialogInterface dialog, final int button) {
        activity.checkLogin();

    }
}
