/*
 * Handles the terms dialog's EXIT button by dismissing the activity's dialog and finishing the
 * login activity.
 */
package com.priletia.vmspreschool;

import android.content.DialogInterface;

class TermsExitListener implements DialogInterface.OnClickListener {
    final ActivityLogin activity;

    TermsExitListener(final ActivityLogin activity_) {
        this.activity = activity_;

    }

    public void onClick(final DialogInterface dialog, final int button) {
        activity.TermsConditionAlertDialog.dismiss();
        activity.finish();

    }
}
