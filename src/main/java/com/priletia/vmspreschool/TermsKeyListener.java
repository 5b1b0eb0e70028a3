/*
 * Handles keys on the terms dialog: Back dismisses the dialog and finishes the login activity.
 * Returning false leaves every key, Back included, to the dialog's normal handling.
 */
package com.priletia.vmspreschool;

import android.content.DialogInterface;
import android.view.KeyEvent;

class TermsKeyListener implements DialogInterface.OnKeyListener {
    final ActivityLogin activity;

    TermsKeyListener(final ActivityLogin activity_) {
        this.activity = activity_;

    }

    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                activity.TermsConditionAlertDialog.dismiss();
                activity.finish();
                break;
            default:
                break;
        }
        return false;
    }

}
