/*
 * Stand-in for Firebase's app object (Google's cloud services can't be had here): nothing is
 * left to set up, so initializing gives the one instance.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }
}
