/*
 * Runs the login and registration screen. On create it loads app settings and the stored profile,
 * seeds local tag and resource tables on a background thread, and starts the master service. A
 * device whose profile is found and needs no reauthentication goes straight to the sync screen;
 * any other device sees the terms dialog, and the activity checks for a dynamic link. Registration
 * posts the mobile number, device details, push token, and any link-supplied auth key and parent
 * id to ws_parent_login, and the shared callback routes the reply to TryRegisterCallBack. A
 * successful reply either logs in at once or sends an OTP SMS while a 60-second countdown polls
 * PubVar.AppSettings.SMSVerified, with the state held in PubVar.Profile and PubVar.AppSettings.
 */
package com.priletia.vmspreschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ActivityLogin extends Activity implements View.OnClickListener {

    private int RESOLVE_HINT = 2;
    /**
     * Set once TryRegister has been issued from a dynamic link; the callback then closes the wait
     * dialog, and a successful reply logs in without SMS verification.
     */
    boolean cameFromDynamicLink = false;
    /**
     * Template holding a delete by tag name and an insert, joined by '@@', with %COLUMN%
     * placeholders; it is handed to SyncData.ProcessJsonData together with the bundled tag JSON.
     */
    String TagQuery = "DELETE FROM TAGNAMES WHERE TAGNAME='%TAGNAME%' @@  Insert Into TagNames(" +
            "  UNIQUENO,TAGNAME,TAGTYPE,TAGVALUE,TAGTEMPLATE,NOTFOUNDMESSAGE,TAGDESCRIPTION,LASTMODIFIED," +
            "USERRIGHTS, ADDTABLE,NOOFROWS," +
            "NOOFCOLS,TDCOLOR2,TDCOLOR1,DYQUERY,METATAGS,PAGETITLE,CATEGORIES,TAGID) " +
            " Values (" +
            " '%UNIQUENO%', '%TAGNAME%', '%TAGTYPE%', '%TAGVALUE%', '%TAGTEMPLATE%', " +
            "'%NOTFOUNDMESSAGE%', '%TAGDESCRIPTION%', '%LASTMODIFIED%', '%USERRIGHTS%',  " +
            "'%ADDTABLE%', '%NOOFROWS%', '%NOOFCOLS%', '%TDCOLOR2%', '%TDCOLOR1%', '%DYQUERY%', " +
            "'%METATAGS%', '%PAGETITLE%', '%CATEGORIES%', '%TAGID%' )";
    AlertDialog TermsConditionAlertDialog;
    int count = 0;
    EditText txtmobileNo;
    Button registerbtn;
    CountDownTimer timer;
    public int counter;
    ProgressDialog progressDialog;
    public TextView counterText;
    /**
     * Last registration reply. The raw string is later given to Profile.SetProfile and passed to
     * Activity_Register as "serverresponse".
     */
    JSONObject RegisterObj = null;
    String TryRegisterCallBack_Response = "";
    /**
     * Result of LoginUser inside WaitFor1MinuteForSMSMessage, read afterwards on the UI thread to
     * choose the error toast.
     */
    boolean SaveSetup = false;
    public TextView txtInternetError;

    /**
     * Shared by both requests. Replies for page "SendSmsBulk@#" are only logged, and every other
     * page goes to TryRegisterCallBack, after the wait dialog is cancelled when the flow began
     * from a link.
     */
    private VolleyWebService.VolleyWebServiceCallBack WebServiceCallBackObj = new VolleyWebService.VolleyWebServiceCallBack() {
        @Override
        public void FuncWebServiceCalBack(String PageName, String Response, int ResCode, Map<String, String> Params) {
            if (PageName.equalsIgnoreCase("SendSmsBulk@#")) {
                Logger.log("SMS sent", true);
            } else {
                if (cameFromDynamicLink) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
                TryRegisterCallBack(Response, ResCode);
            }
        }
    };
    /**
     * Created in onCreate so that displayWaitMessage, which only rebuilds a non-null dialog, can
     * replace it with a themed one.
     */
    ProgressDialog dialog;

    /**
     * Order matters: settings and the profile must be loaded before the
     * ProfileFound/Reauthenticate check below decides between the home screen and the terms
     * dialog.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PubVar.AppSettings.InitializeAppSettings(this.getApplicationContext());
            PubVar.Profile.GetProfileInfo(this);
            startDownloadingResources();
            VolleyWebService.getInstance(this.getApplicationContext());
            startService(new Intent(PubVar.AppSettings.AppContext, MasterServiceV3.class));
            PubVar.AppSettings.AppVerNo = PubVar.getVersionCode(this);
            dialog = new ProgressDialog(getApplicationContext());

            // An already registered device skips terms and login entirely; StartHomeIntent
            // finishes this activity.
            if (PubVar.Profile.ProfileFound && !PubVar.Profile.Reauthenticate) {
                PubVar.AuthenticationFailed = false;
                PubVar.Profile.Reauthenticate = false;
                PubVar.AppSettings.AppVerNo = PubVar.getVersionCode(this);
                StartHomeIntent();
            } else {
                // The terms dialog and the link check both run; a link can start registration
                // while the dialog is still showing.
                callTermsCondition();
                checkdymamicLink();
            }

            // On API level S and above, the notification permission is requested if it has not
            // been granted.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.S) {
                 showNotificationPermission();
            }

        } catch (Exception ex) {
            Logger.log("[Login] $onCreate$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * A single-thread executor runs tag seeding and then resource seeding in order, off the UI
     * thread. shutdown() lets the queued task finish and then releases the thread.
     */
    private void startDownloadingResources() {
        try {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                checkTagData();
                checkAppresources();
            });
            executorService.shutdown();
        } catch (Exception e) {
            Logger.log("[Login] startDownloadingResources :: error = " + e.toString(), true);
        }
    }

    /**
     * An empty max(TAGID) result is taken to mean the TAGNAMES table has no rows yet, so it is
     * filled from the raw ykodetags resource using TagQuery.
     */
    private void checkTagData() {
        try {
            String tagid = VMS3DB.getInstance(this).GetColValue("select max(TAGID) as ID from TAGNAMES");
            if(tagid.length() < 1)
                new SyncData(this).ProcessJsonData(PubFun.GetRawFileInString(R.raw.ykodetags, this), TagQuery, "", "", "TAGNAMES");

        }catch (Exception e) {
            Logger.log("Error in chekTagData"+e.toString(), true);
        }
    }


    /**
     * An empty max(Uniqueid) result triggers seeding AppResources from the raw resource. The step
     * then queues APPRESOURCES_PROCESS for the master service, starts the resource download sync,
     * broadcasts that AppResources changed, and stamps the download start time.
     */
    private void checkAppresources() {
        try {
            String max_uniqueid = VMS3DB.getInstance(this).GetColValue("select max(Uniqueid) as ID from AppResources");
            if(max_uniqueid.length() < 1){
                String AppresourceQuery = "Insert Into AppResources (UniqueID, AppType, ResourceType, ResourceName, Resource, Description, TimeValue, EntryDate, SyncFlag) "+
                        " values ('%UniqueID%', '%AppType%', '%ResourceType%', '%ResourceName%', '%Resource%', '%Description%', '%TimeValue%', '%EntryDate%', '0')";
                String AppresourceUpdateQuery = "Update AppResources set UniqueID='%UniqueID%', AppType='%AppType%', ResourceType='%ResourceType%', ResourceName='%ResourceName%', Resource ='%Resource%', "+
                        "Description='%Description%', TimeValue='%TimeValue%', EntryDate='%EntryDate%', SyncFlag='0' where UniqueID='%Uniqueid%' ";
                // Insert and update templates are both passed, with Uniqueid as the key column
                // name.
                new SyncData(this).ProcessJsonData(PubFun.GetRawFileInString(R.raw.appresources, this), AppresourceQuery, AppresourceUpdateQuery, "Uniqueid",  "AppResources");
                PubVar.AppSettings.MasterServiceCommandStack.push("APPRESOURCES_PROCESS");

                SyncMasterData.getInstance(this).StartThreadResourceDownloadSync();


                Intent intent = new Intent("android.intent.action.SyncDownloaded").putExtra("android.intent.action.TableUpdated", "AppResources");
                this.sendBroadcast(intent);

                // The timestamp is stored as epoch milliseconds in text form, matched on the
                // lower-cased table name.
                String strUpdateQuery = "Update APPMASTERSYNC SET LASTPROCESSSTARTTIMEDOWNLOAD='" + String.valueOf(System.currentTimeMillis()) + "' where lower(TableName) = '" + "AppResources".toLowerCase() + "'";
                VMS3DB.getInstance(this).ExecuteQuery(strUpdateQuery);

            }
        }catch (Exception e) {
            Logger.log("Error In checkAppresource"+e.toString(), true);
        }
    }

    /**
     * A GcmID shorter than 5 characters counts as missing. The stored token is tried first, and
     * only if that is also too short is a fresh token requested from Firebase on the UI thread.
     */
    private void getFCMToken() {
        try{
            if (PubVar.Profile.GcmID.length() < 5) {
                PubVar.Profile.GcmID = PubVar.getFCMTOKEN(this);
                if (PubVar.Profile.GcmID.length() < 5)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getFireBaseToken();
                        }
                    });
            }
        }catch (Exception e){
            Logger.log("Error getFCMToken"+e.toString(), true);
        }
    }

    /**
     * The token arrives asynchronously. On success it is saved through MyAndroidFirebaseMsgService
     * and shown in a toast, and a failure is only logged.
     */
    private void getFireBaseToken() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w(VolleyController.TAG, "FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            new MyAndroidFirebaseMsgService().SaveFCMInSharedPrefrance(token);

                            Log.d(VolleyController.TAG, token);
                            Toast.makeText(ActivityLogin.this, token, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception ex1) {
            Logger.log("Error" + ex1.toString(), true);
        }
    }

    /**
     * Reauthenticate is set first so that checkLogin shows the login layout instead of jumping
     * home. The dialog cannot be cancelled: ACCEPT re-runs checkLogin, and EXIT or Back finishes
     * the activity.
     */
    private void callTermsCondition() {
        try {
            PubVar.Profile.Reauthenticate = true;
            checkLogin();
            TermsConditionAlertDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.Terms_Condition)
                    .setPositiveButton("ACCEPT", new TermsRetryListener(this))
                    .setNegativeButton("EXIT", new TermsExitListener(this))
                    .setOnKeyListener(new TermsKeyListener(this))
                    .setCancelable(false)
                    .show();
        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $callTermsCondition$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * The link text is split on '$' into at most 5 parts, with part 1 as the auth key and part 2
     * as the parent id. For example, "p$ABC$42" gives AuthKey "ABC" and ParentId 42. A link with
     * fewer parts or a non-numeric id throws, and the exception is only logged.
     */
    private void checkdymamicLink() {
        FirebaseApp.initializeApp(this);
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Link data is null when the app was not opened from a dynamic link
                        if (pendingDynamicLinkData != null) {
                            try {
                                PubVar.Profile.CameFromLink = true;
                                String LinkData = pendingDynamicLinkData.getLink().toString();
                                String[] arr = LinkData.split("\\$", 5);
                                PubVar.Profile.AuthKey = arr[1];
                                PubVar.Profile.ParentId = Integer.valueOf(arr[2]);
                                displayWaitMessage();
                                TryRegister(ActivityLogin.this, PubVar.getIMEI(ActivityLogin.this), WebServiceCallBackObj);
                                // Set after the request is queued but before its reply can arrive
                                // on the main thread, so the callback still sees it.
                                cameFromDynamicLink = true;
                            } catch (Exception ex) {
                                Logger.log("[Login] " + ex.toString(), true);
                            }
                        }


                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("TAG", "getDynamicLink:onFailure", e);
                    }
                });

    }

    /**
     * Package-private so that TermsRetryListener can call it. After callTermsCondition sets
     * Reauthenticate, this shows the login layout, binds the input and button, and records the
     * IMEI in the profile.
     */
    final void checkLogin() {
        try {
            if (PubVar.Profile.ProfileFound && !PubVar.Profile.Reauthenticate)
                StartHomeIntent();
            else {
                setContentView(R.layout.activity_login);
                txtmobileNo = findViewById(R.id.Login_TxtMobileNumber);
                registerbtn = findViewById(R.id.Login_BtnRegister);
                ((Button) findViewById(R.id.Login_BtnRegister)).setText("REGISTER");
                PubVar.Profile.IMEI = PubVar.getIMEI(ActivityLogin.this);
            }
        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $checkLogin$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * The countdown is cancelled so its onFinish cannot open Activity_Register after the user has
     * moved on. CLEAR_TOP plus finish() keeps Back from returning here.
     */
    private void StartHomeIntent() {
        try {
            if (timer != null)
                timer.cancel();
            Intent intent = new Intent(ActivityLogin.this, Activity_SyncMasterData.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $StartHomeIntent$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * Builds a multi-line device description and posts it with the profile data to
     * ws_parent_login. The reply is delivered to WebServiceCallBackObj. AuthKey and ParentId are
     * empty or default unless a dynamic link set them.
     */
    public void TryRegister(Context context, String deviceIMEI, VolleyWebService.VolleyWebServiceCallBack callBack) {
        try {
            String deviceName = "";
            deviceName = "Debug-infos:";
            deviceName += "DeviceName:" + PubVar.getDeviceName();
            deviceName += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
            deviceName += "\n OS API Level: " + android.os.Build.VERSION.RELEASE + "("
                    + android.os.Build.VERSION.SDK_INT + ")";
            deviceName += "\n Device: " + android.os.Build.DEVICE;
            deviceName += "\n Model (and Product): " + android.os.Build.MODEL
                    + " (" + android.os.Build.PRODUCT + ")";
            // A token shorter than 5 characters is fetched again before sending.
            if (PubVar.Profile.GcmID.length() < 5)
                PubVar.Profile.GcmID = PubFun.IsNull(PubVar.getFCMTOKEN(this));

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("page", "ws_parent_login");
            hashMap.put("mobileno", PubVar.Profile.UserName.trim());
            hashMap.put("imei", PubVar.getIMEI(this));
            hashMap.put("VER", PubVar.AppSettings.AppVerNo);
            hashMap.put("DEVICE", deviceName);
            hashMap.put("GCMID", PubVar.Profile.GcmID);
            hashMap.put("Authkey", PubVar.Profile.AuthKey);
            hashMap.put("Parentid", String.valueOf(PubVar.Profile.ParentId));
            VolleyWebService.getInstance(this).FutureWebService(hashMap, null, "ws_parent_login", this, WebServiceCallBackObj);
        } catch (Exception ex) {
            Toast.makeText(this, "Error while Login-In " + ex.toString(), Toast.LENGTH_LONG).show();
            Logger.log("[Login] $RegisterBtnClick$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * Stores the raw reply and requires parsable JSON and a status other than FAIL. Result
     * "success" stores AUTHKEY and USERNAME and proceeds to login or SMS. Any other result shows
     * the server's "status" text and stops the progress display and countdown. Unparsable or
     * failed replies show a generic connection message.
     */
    private void TryRegisterCallBack(String regcallresponse, int response_status) {
        try {
            TryRegisterCallBack_Response = regcallresponse;
            RegisterObj = PubFun.GetJsonObject(regcallresponse);
            if (RegisterObj != null && response_status != VolleyWebService.FAIL) {
                if (PubFun.GetJsonStr(RegisterObj, "result").equals("success")) {
                    Logger.log("got sucess ", true);
                    PubVar.Profile.AuthKey = PubFun.GetJsonStr(RegisterObj, "AUTHKEY").trim();
                    PubVar.Profile.UserName = PubFun.GetJsonStr(RegisterObj, "USERNAME").trim();
                    PubVar.AppSettings.SMSmessageSent = false;
                    // A key whose trimmed length is not 23 is only logged; the progress display
                    // and countdown keep running.
                    if (PubVar.Profile.AuthKey.trim().length() == 23) {
                        // These listed user names skip SMS verification and log in at once.
                        if (PubVar.Profile.UserName.equals("5550100001") || PubVar.Profile.UserName.equals("5550100002") || PubVar.Profile.UserName.equals("5550100003")) {
                            PubVar.AppSettings.SMSVerified = true;
                            PubVar.AppSettings.SMSmessageSent = true;
                            LoginUser();
                        }
                        else if (cameFromDynamicLink) {
                            PubVar.AppSettings.SMSVerified = true;
                            PubVar.AppSettings.SMSmessageSent = true;
                            LoginUser();
                        } else {
                            // All other users get an OTP SMS, and the countdown started by
                            // ShowProgressBar waits for SMSVerified.
                            CallSMSService();
                            PubVar.AppSettings.SMSmessageSent = true;
                        }
                    } else
                        Logger.Console("[Login] *MESSAGE* FOR $TryRegister$ :: Authkey length is invalid must be 23 characters long");
                } else {
                    ShowNoInternet();
                    // ShowNoInternet binds this view only later on the UI thread, so it is looked
                    // up here when it is still null.
                    if (txtInternetError == null)
                        txtInternetError = findViewById(R.id.txtloginnoInternet);
                    doOnMainThread(txtInternetError, PubFun.GetJsonStr(RegisterObj, "status").trim());
                    StopProgressBar();
                    if (timer != null)
                        timer.cancel();
                }
            } else {
                StopProgressBar();
                ShowNoInternet();
                ((TextView) findViewById(R.id.txtloginnoInternet)).setText("No Internet connection found, click try again after enabling Internet or contact VMS Support.");
                Toast.makeText(this, "Check Internet connection and try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Logger.log("Error in TryRegistercallback" + ex.toString(), true);
        }
    }


    /**
     * The entered text becomes UserName before validation. Text longer than 9 characters passes,
     * so a 10-digit number is accepted and a 9-digit one only gets a toast. counter is reset so
     * the new countdown starts from 60.
     */
    private void RegisterBtnClick() {
        try {
            counter = 0;
            PubVar.Profile.UserName = txtmobileNo.getText().toString();
            if (txtmobileNo.getText().toString().length() > 9) {
                ShowProgressBar();
                showOrHideInternetPannel(false);
                TryRegister(this, PubVar.getIMEI(ActivityLogin.this), WebServiceCallBackObj);
            } else
                Toast.makeText(this, "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            txtmobileNo.setEnabled(true);
            Logger.log("[Login] $RegisterBtnClick$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * Any exception is ignored. For example, if txtInternetError is not yet bound, the panel has
     * already been hidden when the second call throws.
     */
    private void showOrHideInternetPannel(Boolean Visible) {
        try {
            if (!Visible) {
                findViewById(R.id.Login_PnlNoInernet).setVisibility(View.GONE);
                txtInternetError.setVisibility(TextView.GONE);
            } else {
                findViewById(R.id.Login_PnlNoInernet).setVisibility(View.VISIBLE);
                txtInternetError.setVisibility(TextView.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A background thread polls SMSVerified once a second for 60 seconds and logs in as soon as it
     * is set. Then, on the UI thread, it opens Activity_Register with the raw reply if
     * verification never came, or shows an error if LoginUser failed.
     */
    private void WaitFor1MinuteForSMSMessage() {
        try {
            Thread MessageCheck = new Thread() {
                public void run() {
                    long StartTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - StartTime < 60000) {
                        try {
                            if (PubVar.AppSettings.SMSVerified) {
                                SaveSetup = LoginUser();
                                break;
                            } else {
                                Thread.sleep(1000);
                            }
                        } catch (Exception ex) {
                            Logger.Console("[Login] $WaitFor1MinuteForSMSMessage$ :: error = " + ex.toString());
                        }
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!PubVar.AppSettings.SMSVerified) {
                                StopProgressBar();
                                Intent intent = new Intent(ActivityLogin.this, Activity_Register.class);
                                intent.putExtra("serverresponse", TryRegisterCallBack_Response);
                                startActivity(intent);
                            } else if (!SaveSetup) {
                                StopProgressBar();
                                Toast.makeText(PubVar.AppSettings.AppContext, "Error Registering account please try again", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            };
            MessageCheck.start();
        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $WaitFor1MinuteForSMSMessage$ :: error = " + ex.toString(), true);
        }

    }

    /**
     * Disables input so a second request cannot start, shows the message panel and indeterminate
     * progress, and starts the 60-second countdown.
     */
    private void ShowProgressBar() {
        try {
            findViewById(R.id.Login_PnlMessage).setVisibility(View.VISIBLE);
            counterText = findViewById(R.id.Login_Counter);
            txtmobileNo.setEnabled(false);
            registerbtn.setEnabled(false);
            findViewById(R.id.Login_ProgressBar).setVisibility(View.VISIBLE);
            ((ProgressBar) findViewById(R.id.Login_ProgressBar)).setIndeterminate(true);
            showTimer();
        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $ShowProgressBar$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * Posted to the UI thread because it is reached from network callbacks. It re-enables input
     * and relabels the button "TRY AGAIN" so the user can resend.
     */
    private void ShowNoInternet() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.Login_PnlNoInernet).setVisibility(View.VISIBLE);
                    txtInternetError = findViewById(R.id.txtloginnoInternet);
                    txtmobileNo.setEnabled(true);
                    registerbtn.setEnabled(true);
                    registerbtn.setText("TRY AGAIN");
                }
            });
        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $StopProgressBar$ :: error = " + ex.toString(), true);
        }
    }

    private void StopProgressBar() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.Login_PnlMessage).setVisibility(View.GONE);
                    txtmobileNo.setEnabled(true);
                    registerbtn.setEnabled(true);
                    findViewById(R.id.Login_ProgressBar).setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $StopProgressBar$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * Profile.SetProfile parses the stored reply. On success, Reauthenticate is cleared so that
     * the next onCreate goes straight home, and the home screen is started. A parse failure or an
     * exception returns false.
     */
    private boolean LoginUser() {
        try {
            if (PubVar.Profile.SetProfile(TryRegisterCallBack_Response, true)) {
                PubVar.Profile.Reauthenticate = false;
                StartHomeIntent();
                return true;
            } else
                return false;

        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $LoginUser$ :: error = " + ex.toString(), true);
            return false;
        }

    }

    /**
     * A 60-second timer ticks every second, and counter counts the ticks: the first tick shows 60
     * and the eleventh shows 50. Once SMSVerified is true on a tick, counter jumps to 60, the user
     * is logged in, and the timer is cancelled, so onFinish does not run.
     */
    private void showTimer() {
        try {

            final TextView counttime = findViewById(R.id.Login_Counter);
            timer = new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    if (PubVar.AppSettings.SMSVerified) {
                        counter = 60;
                        LoginUser();
                        cancel();
                    } else {
                        counttime.setText(String.valueOf(60 - counter));
                        counter = counter + 1;
                    }
                }

                // Reached only when 60 seconds pass without verification; it opens
                // Activity_Register with the raw server reply.
                public void onFinish() {
                    StopProgressBar();
                    cancel();
                    Intent intent = new Intent(ActivityLogin.this, Activity_Register.class);
                    intent.putExtra("serverresponse", TryRegisterCallBack_Response);
                    startActivity(intent);
                }
            }.start();
        } catch (Exception ex1) {
            Logger.log("Error" + ex1.toString(), true);
        }
    }

    /**
     * Stops the countdown so its ticks cannot touch views or start activities after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    public void onClick(View v) {
        try {
            if (v.getId() == R.id.Login_BtnRegister) {
                RegisterBtnClick();
            }
        } catch (Exception ex) {
            Logger.log("[Login] *ERROR* IN $onClick$ :: error = " + ex.toString(), true);
        }
    }

    /**
     * The SMS carries the auth key as the OTP, followed by the app signature hash. The hash list's
     * toString brackets are stripped, so "[abc123]" becomes "abc123"; SMS Retriever needs this
     * hash in the message to match it to this app.
     */
    private void CallSMSService() {
        try {
            AppSignatureHelper appSignatureHelper = new AppSignatureHelper(ActivityLogin.this);

            String Signature = appSignatureHelper.getAppSignatures().toString().replaceAll("\\[", "");
            Signature = Signature.replaceAll("\\]", "");
            String Message = "%3C%23%3E OTP: " + PubVar.Profile.AuthKey + " \n " + Signature;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("mobileno", PubVar.Profile.UserName.trim());
            hashMap.put("number", PubVar.Profile.UserName.trim());
            hashMap.put("message", Message);
            VolleyWebService.getInstance(this).FutureWebService(hashMap, null, "SendSmsBulk@#", ActivityLogin.this, WebServiceCallBackObj);

            // The retriever is started right after the send request is queued, so it is listening
            // before the SMS can arrive.
            startSMSRetriver();
        } catch (Exception ex) {
            Logger.log("Error in CallSMSService" + ex.toString(), true);
        }
    }

    /**
     * Success and failure of starting the retriever are only logged here.
     */
    private void startSMSRetriver() {
        try {
            // Start listening for the OTP SMS
            SmsRetrieverClient client = SmsRetriever.getClient(ActivityLogin.this);

            Task<Void> task = client.startSmsRetriever();

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.log("sms retriver initiated", true);
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Logger.log("Failed sms retriver initiated", true);
                }
            });
        } catch (Exception ex) {
            Logger.log("error: " + ex.toString(), true);
        }
    }


    /**
     * Lets background or callback code set a TextView's text on the UI thread.
     */
    private void doOnMainThread(final TextView textView, final String Messaage) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    textView.setText(Messaage);
                }
            });
        } catch (Exception ex2) {
            Logger.log("Error in doOnMainThread" + ex2.toString(), true);
        }
    }

    /**
     * Skipped when dialog is null. Otherwise the placeholder from onCreate is dismissed and
     * replaced by a themed dialog tied to this activity.
     */
    private void displayWaitMessage() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
                dialog.setMessage("Please wait while we sync your data from server.");
                dialog.show();
            }
        } catch (Exception ex1) {
            Logger.log("Error" + ex1.toString(), true);
        }
    }

    /**
     * The permission is requested with request code 3 only when the package manager reports it as
     * not granted.
     */
    public void showNotificationPermission() {
        try {
            if (getPackageManager().checkPermission("android.permission.POST_NOTIFICATIONS", getPackageName()) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{"android.permission.POST_NOTIFICATIONS"},
                        3);

        } catch (Exception ex) {
            Logger.log("Error in showNotificationPermission" + ex.toString(), true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == PubVar.OTHER_PERMISSION_REQUESTCODE) {

            }
        } catch (Exception ex) {

            Logger.log("Error in onRequestPermissiononResult" + ex.toString(), true);
        }
    }


    /**
     * Has the shape of a dialog button handler. It opens the app's notification settings and
     * closes this screen.
     */
    private void openNotificationSettings(DialogInterface dialog, int which) {
        getUserToNotificationSettingScreen();
        this.finish();
    }

    private void showNotificationWarning(DialogInterface dialog, int which) {
        Toast.makeText(this, "You may not recieve notification.. since you have not given the notification permission", Toast.LENGTH_LONG).show();
        dialog.cancel();
    }

    /**
     * The "app_package" and "app_uid" extras identify this app to the notification settings
     * action.
     */
    public void getUserToNotificationSettingScreen() {
        try {
            Intent settingsIntent = new Intent();
            settingsIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            settingsIntent.putExtra("app_package", this.getPackageName());
            settingsIntent.putExtra("app_uid", this.getApplicationInfo().uid);
            startActivity(settingsIntent);
        } catch (Exception ex) {
            Logger.log("Error in getusertonotificationserttingscreen" + ex.toString(), true);
        }
    }
}
