/*
 * Handles Firebase Cloud Messaging events. A new token is stored in PubVar.Profile, saved to the
 * FCMTOKEN preferences, and handed to a WorkManager job that runs once a network connection
 * exists. For each data message that is not a banner, a notification is shown and the JSON payload
 * is passed to SyncData. SyncData receives the insert, update and id-column queries from the
 * AppMasterSync row for the message type.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "MyAndroidFCMService";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try {
            PubVar.Profile.GcmID = s;
            SaveFCMInSharedPrefrance(s);

            // The token is sent last, after the local copies are saved, so a failure in scheduling
            // does not lose them.
            sendTokenToServer(s);
        } catch (Exception ex) {
            Logger.log("error" + ex.toString(), true);
        }
    }

    public void sendTokenToServer(String token) {
        try {

            Constraints constraints =new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

               // The worker receives the token as input data under the key TOKEN and must read it
               // under that same key.
               WorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(TokenUpdateWorker.class)
                       .setInputData( new Data.Builder().putString("TOKEN",token).build()).setConstraints(constraints)
                        .build();
               WorkManager.getInstance(this).enqueue(oneTimeWorkRequest);
        } catch (Exception ex) {
            Logger.log("Error" + ex.toString(), true);
        }
    }

    public void SaveFCMInSharedPrefrance(String token) {
        try {

            SharedPreferences spFcm = getSharedPreferences("FCMTOKEN", MODE_PRIVATE);
            SharedPreferences.Editor fmcTokenEditor = spFcm.edit();
            fmcTokenEditor.putString("FcmToken", token);
            // commit writes synchronously and blocks until the value is stored.
            fmcTokenEditor.commit();


        } catch (Exception ex) {
            Logger.log("Error in savefcminsharedpref" + ex.toString(), true);

        }

    }

    /**
     * Set in onMessageReceived and passed into downloadMessages.
     */
    Context context;


    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            Log.d(TAG, "From: " + message.getFrom());
            context = this;
            // Points the shared app context at this service, so code that reads
            // PubVar.AppSettings.AppContext has a context while a message is handled.
            PubVar.AppSettings.AppContext = this;
            Map<String, String> data = message.getData();
            // Copies the string pairs of the data map into a JSONObject, so PubFun.GetJsonStr can
            // read fields and the whole payload can be forwarded as text.
            JSONObject mm = new JSONObject(data);
            // A payload whose BANNER field equals "BANNER" in any case is only logged: it gets no
            // notification and no sync.
            if (PubFun.GetJsonStr(mm, "BANNER").equalsIgnoreCase("BANNER")) {
                Log.d("msg", "Banner Recieved");
            } else {

                // Replaces the <br> tags with spaces, because the notification shows plain text.
                PubFun.newNotificationManager("New Message From School", PubFun.GetJsonStr(mm, "MESSAGETEXT").replaceAll("<br>", " "), this, "");


                // Only the exact, case-sensitive value ATTENDANCE keeps that type; "attendance", a
                // missing field or any other value becomes MESSAGE.
                String MessageType = !"ATTENDANCE".equals(PubFun.GetJsonStr(mm, "MESSAGETYPE")) ? "MESSAGE" : "ATTENDANCE";

                downloadMessages(MessageType, context, mm.toString());

            }
        } catch (Exception ex) {
            Logger.log("Error in onMessageRecieved $Myandroidmessageservice$" + ex.toString(), true);

        }
    }

    public void downloadMessages(String MessageType, Context context, String Data) {
        try {

            Hashtable<String, String> syncRow = new Hashtable<>();
            String Sql = "";
            // From onMessageReceived the type is always MESSAGE or ATTENDANCE, so this condition
            // holds there.
            if (MessageType.length() > 2) {
                // Quotes are doubled so the table name cannot break out of the SQL literal
                Sql = "Select  SyncId, TableName, ProcessInterval,  ProcessingStatusDownload, LastProcessStartTimeDownload, LastProcessEndTimeDownload, ProcessingStatusUpload, LastProcessStartTimeUpload, LastProcessEndTimeUpload, DownloadWebServiceName, UploadWebServiceName, DownloadIdColName, DownloadIdColQuery,  InsertQuery, UpdateQuery, UploadFetchQuery, AfterUploadUpdateQuery,  IsImageLinked from AppMasterSync where tablename ='" + MessageType.replace("'", "''") + "'";
            }


            Cursor syncdata = VMS3DB.getInstance(context).FireQuery(Sql);
            // Nothing is processed unless AppMasterSync has a row for this type.
            if (syncdata != null && syncdata.getCount() > 0) {
                // The row is read back under upper-case column keys such as INSERTQUERY.
                syncRow = VMS3DB.getInstance(context).GetRowData(syncdata);

                new SyncData(context).ProcessJsonData(Data, syncRow.get("INSERTQUERY"), syncRow.get("UPDATEQUERY"), syncRow.get("DOWNLOADIDCOLNAME"), MessageType);
                new SyncData(this).DownloadFileFields(MessageType);
            }
        } catch (Exception ex) {
            Logger.log("Error in downlaodMessage " + ex.toString(), true);

        }
    }

}
