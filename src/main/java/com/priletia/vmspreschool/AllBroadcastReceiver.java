/*
 * Receives broadcasts and acts only on the SMS Retriever result. A successful message containing
 * the profile's AuthKey marks the app as SMS-verified, a timeout is logged, and other actions or
 * status codes are ignored.
 */
package com.priletia.vmspreschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class AllBroadcastReceiver  extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if(SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();

                    // Missing extras, status or message text end in the catch below, which only
                    // logs.
                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                            // The SMS is verified when it carries the expected auth key
                            if(message.contains(PubVar.Profile.AuthKey)){
                                // SMSVerified is only set to true here; a message without the key
                                // leaves its earlier value.
                                PubVar.AppSettings.SMSVerified=true;
                            }
                            break;
                        case CommonStatusCodes.TIMEOUT:
                            // Waiting for SMS timed out
                        Logger.log("SMS Waiting timmed out",true);
                            break;
                    }

            }

        } catch (Exception e) {
            Logger.log("errro in checkAndIntitiateAppServices"+e.toString(),true);
        }

    }

    private void checkAndIntitiateAppServices(final Context context) {
    try {
        if (!PubVar.Profile.ProfileFound || PubVar.MainTaskThread == null || !PubVar.MainTaskThread.isAlive()) {
            PubVar.AppSettings.CheckAppInitialized(context);
        }
    }catch (Exception e){
        Logger.log("errro in checkAndIntitiateAppServices"+e.toString(),true);
    }

    }


}
