package com.priletia.vmspreschool;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Gives the app's hash strings that the SMS Retriever looks for at the end of the OTP SMS: the
 * first 9 bytes of SHA-256 over "package signature", in base64, 11 characters.
 */
public class AppSignatureHelper extends ContextWrapper {

    public AppSignatureHelper(Context context) {
        super(context);
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            Signature[] signatures = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures == null ? new Signature[0] : signatures) {
                String appInfo = getPackageName() + " " + signature.toCharsString();
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(appInfo.getBytes(StandardCharsets.UTF_8));
                appCodes.add(Base64.encodeToString(Arrays.copyOfRange(hash, 0, 9), Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
            }
        } catch (Exception ex) {
            Logger.log("Error in getAppSignatures" + ex.toString(), true);
        }
        return appCodes;
    }
}
