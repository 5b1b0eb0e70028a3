/*
 * Runs the master-data sync screen shown at start-up. It uses the Setup table's last sync time and
 * cut-off, plus the loaded profile, to choose one of three paths: go straight to the front page,
 * start a sync, or close for re-authentication. To sync, it posts a time-values request through
 * VolleyWebService with SyncMasterData's callback. It then polls every five seconds on a Timer
 * thread, ticking off progress groups from SyncMasterData.SystemCheckCompleted until all are done.
 * FlagCloseMyTask is the shared stop signal: StartMain and onDestroy set it, and both the polling
 * task and the 90-second no-network countdown stop once they see it.
 */
package com.priletia.vmspreschool;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_SyncMasterData extends Activity implements View.OnClickListener {
    static boolean FirstTime = true;

    /**
     * One Timer for this activity's lifetime; onDestroy cancels it, and a cancelled Timer cannot
     * schedule again.
     */
    Timer MyTimer = new Timer();
    TimerTask MyTaskObj = new MyTask();
    long MastLastTimeValueCheckStartTime = 0;
    SyncMasterData SyncMasterDataObj = null;
    TextView showCount = null;
    public String LastTempTimeValue = "";
    WebView WebViewObj;
    String checkFiles="";
    private PendingIntent pendingIntent;

    /**
     * Read by MyTask on the Timer thread and by the countdown in checkTimer; nothing in this class
     * sets it back to false.
     */
    private boolean FlagCloseMyTask = false;
    /**
     * Guards MyTask's three-minute no-response warning so it is shown at most once per activity.
     */
    private boolean FlagCheckIfMasterTablesAreCreated=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {


            // The service is requested before the init check, so it starts even when
            // initialisation fails and the activity finishes.
            startService(new Intent(PubVar.AppSettings.AppContext, MasterServiceV3.class));
            if (!PubVar.AppSettings.CheckAppInitialized(getApplicationContext())) {
                Toast.makeText(this, "Error: Initialising Sync-Master. Please restart App. ", Toast.LENGTH_LONG).show();
                finish();
            } else {
                if (SyncMasterDataObj == null) {
                    // SyncMasterDataObj is used below without null checks (table checks, callback,
                    // polling), so it must exist before SynMasterData_Activity runs.
                    SyncMasterDataObj = SyncMasterData.getInstance(this, PubVar.Profile.ParentId);
                }
            }

            SynMasterData_Activity();
            // If SynMasterData_Activity already went to the front page through StartMain, the flag
            // is set and no slow-network countdown starts.
            if(!FlagCloseMyTask) {
                checkTimer();
            }
        } catch (Exception e) {
            Logger.logError("Activity_SyncMasterData", "onCreate", e, true);
        }
    }

    private void SynMasterData_Activity() {

        try {
            Logger.log( "in syncmaster data activity", true);
            Log.d("syncmasterdata","in syncmaster data activity");
            FirstTime = false;
            VMS3DB DBObj = VMS3DB.getInstance(this);
            // Reset so MyTask runs CheckSystemTables during this sync, unless the up-to-date
            // branch below sets it.
            PubVar.AppSettings.MasterServiceSystemTableChecked = false;
            Hashtable<String, String> SetupRow = DBObj.GetRowData("select LASTMASTERSYNCTIME, CUSTOFFMILISECONDSWITHOUTLOGIN from Setup Limit 1");

            Logger.log( "try getting profile",true );
            Log.d("syncmasterdata","trygetting profile");



            PubVar.Profile.GetProfileInfo(this);
            Logger.log("statsu of profile foune :::" + PubVar.Profile.ProfileFound,true );
            Log.d("syncmasterdata","status of profilefound"+ PubVar.Profile.ProfileFound );

            if (SetupRow != null) {
                PubVar.Profile.LastMasterSyncTimeMilliSecond = PubFun.IsNumeric(SetupRow.get("LASTMASTERSYNCTIME"), 0L);
                // The stored cut-off is multiplied by 15, with 0 as IsNumeric's fallback. For
                // example, a stored 60000 gives 900000 ms, so a sync stays valid for 15 minutes
                // after LASTMASTERSYNCTIME.
                PubVar.Profile.CutOffMilliSecondTime = (15L * PubFun.IsNumeric(SetupRow.get("CUSTOFFMILISECONDSWITHOUTLOGIN"), 0L));
            }
            if (PubVar.Profile.ProfileFound) {
                // Up-to-date case: last sync plus cut-off is still in the future, the master
                // tables exist and no forced master check is pending, so the sync is skipped.
                if (((PubVar.Profile.LastMasterSyncTimeMilliSecond + PubVar.Profile.CutOffMilliSecondTime) > System.currentTimeMillis()) && SyncMasterDataObj.CheckIfMasterTablesAreCreated()&& PubVar.Profile.checkMastertime==false) {
                    PubVar.AppSettings.MasterServiceSystemTableChecked = true;
                    StartMain();

                } else if ((PubVar.Profile.LastMasterSyncTimeMilliSecond + PubVar.Profile.CutOffMilliSecondTime) < System.currentTimeMillis() && PubVar.Profile.Authentication||PubVar.Profile.checkMastertime) {
                    // This branch runs when the sync has expired and the profile is authenticated,
                    // or whenever checkMastertime is set, because && binds tighter than ||. An
                    // expired, unauthenticated profile without checkMastertime falls to the
                    // re-authentication branch.
                    setContentView(R.layout.viewbranchlist);
                    showCount = findViewById(R.id.showCount);

                    HashMap<String, String> PostData = new HashMap<String, String>();
                    PostData.put("PARENTID", String.valueOf(PubVar.Profile.ParentId));
                    this.MastLastTimeValueCheckStartTime = System.currentTimeMillis();
                    // The response goes to SyncMasterData.CallBackObj, not to this class; MyTask
                    // sees progress only by polling SyncMasterDataObj's fields.
                    VolleyWebService.getInstance(this).FutureWebService(PostData, null, "WS_apkparent_MasterTimeValues", this, SyncMasterDataObj.CallBackObj);
                    // A fresh task is created because a TimerTask can be scheduled only once.
                    this.MyTaskObj = new MyTask();
                    // First poll after 1 s, then every 5 s, on the Timer's background thread.
                    this.MyTimer.schedule(this.MyTaskObj, 1000L, 5000L);
                } else {
                    Toast.makeText(this, "Closing App. Re-Authentication Required", Toast.LENGTH_LONG).show();
                    PubVar.Profile.Reauthenticate = true;
                    PubVar.Profile.Authentication= true;
                    finish();
                }
            } else {
                Toast.makeText(this, "Re-Login Again. Not Logged in", Toast.LENGTH_LONG).show();
                startApp(this);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e.toString(), Toast.LENGTH_LONG).show();
            Logger.log("[FragmentHomework] *ERROR* IN $onCreateView$ :: error = " + e.toString(),true );
        }
    }

    private void startApp(final Context context) {
        try {
            // Opens the login screen, clearing activities above it in the task, then starts the
            // package's launcher activity.
            Intent activity = new Intent(context, ActivityLogin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activity);
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.priletia.vmspreschool");
            startActivity(intent);
        }catch (Exception e){
            Logger.log("Error :: Activity_SyncMasterData"+e.toString(),true);
        }
    }

    @Override
    protected void onDestroy() {
        // The flag lets the countdown stop on its next tick, and cancelling the Timer stops
        // further MyTask runs.
        FlagCloseMyTask = true;
        MyTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Lets the user go on to the front page without waiting for the sync to complete.
            if (id == R.id.BtnConfigWarningIgnore) {
                StartMain();
            }
        } catch (Exception e) {
            Logger.logError("Activity_SyncMasterData", "onclick", e, true);
        }
    }

    private void StartMain() {
        try {

            // Set first so the polling task and the countdown stop even if starting the next
            // activity throws.
            FlagCloseMyTask = true;
            startActivity(new Intent(this, Activity_FrontPage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {
            Logger.logError("in StartMain", "StartMain", e, true);
        }
    }



    /**
     * Returns true only when all five groups have their keys in SystemCheckCompleted: TAGNAMES;
     * APPMASTERSYNC; APPRESOURCES, APPRESOURCESSYNC and DASHBOARDICONS together; BRANCH; CHILDLIST
     * and CLASS together. Each group's spinner is swapped for its tick once, and the visibility
     * check makes repeat polls do nothing. It touches views, so it must run on the UI thread.
     */
    private boolean UpdateProgressBars() {
        Boolean AllCompleted = true;
        try {
            if (SyncMasterDataObj.SystemCheckCompleted.containsKey("TAGNAMES")) {
                if (findViewById(R.id.DownloadTagProgress).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.DownloadTagProgress).setVisibility(View.GONE);
                    findViewById(R.id.DownloadTagTick).setVisibility(View.VISIBLE);
                }
            } else {
                AllCompleted = false;
            }

            if (SyncMasterDataObj.SystemCheckCompleted.containsKey("APPMASTERSYNC")) {
                if (findViewById(R.id.DownloadSettingsProgress).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.DownloadSettingsProgress).setVisibility(View.GONE);
                    findViewById(R.id.DownloadSettingsTick).setVisibility(View.VISIBLE);
                }
            } else {
                AllCompleted = false;
            }

            if (SyncMasterDataObj.SystemCheckCompleted.containsKey("APPRESOURCES")
                    && SyncMasterDataObj.SystemCheckCompleted.containsKey("APPRESOURCESSYNC")
                    && SyncMasterDataObj.SystemCheckCompleted.containsKey("DASHBOARDICONS")) {
                if (findViewById(R.id.DownloadResourceProgress).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.DownloadResourceProgress).setVisibility(View.GONE);
                    findViewById(R.id.DownloadResourceTick).setVisibility(View.VISIBLE);
                }
            } else {
                AllCompleted = false;
            }

            if (SyncMasterDataObj.SystemCheckCompleted.containsKey("BRANCH")) {
                if (findViewById(R.id.DownloadBranchProgress).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.DownloadBranchProgress).setVisibility(View.GONE);
                    findViewById(R.id.DownloadBranchTick).setVisibility(View.VISIBLE);
                }
            } else {
                AllCompleted = false;
            }
            if (SyncMasterDataObj.SystemCheckCompleted.containsKey("CHILDLIST") && SyncMasterDataObj.SystemCheckCompleted.containsKey("CLASS")) {
                if (findViewById(R.id.DownloadChildProgress).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.DownloadChildProgress).setVisibility(View.GONE);
                    findViewById(R.id.DownloadChildTick).setVisibility(View.VISIBLE);
                }
            } else {
                AllCompleted = false;
            }
        } catch (Exception e) {
            Logger.logError("Activity_SyncMasterData", "UpdateProgressBar", e, true);
        }
        return AllCompleted;
    }

    /**
     * Polls sync state on the Timer thread and passes all view work to runOnUiThread. It covers
     * three cases: the time-values response has arrived with values, it has arrived empty, or it
     * is still missing after three minutes.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (Activity_SyncMasterData.this.FlagCloseMyTask) {
                    // This stops only this task; the Timer itself is cancelled in onDestroy.
                    this.cancel();
                    return;
                }
                // An end time above zero means the time-values request has finished.
                if (Activity_SyncMasterData.this.SyncMasterDataObj.MastLastTimeValueCheckEndTime > 0) {
                    if (Activity_SyncMasterData.this.SyncMasterDataObj.LastTimeValues.size() > 0) {
                        // CheckSystemTables runs here on the Timer thread, once per sync unless
                        // checkMastertime forces a rerun; clearing checkMastertime afterwards
                        // stops further reruns.
                        if (!PubVar.AppSettings.MasterServiceSystemTableChecked||PubVar.Profile.checkMastertime) {
                            PubVar.AppSettings.MasterServiceSystemTableChecked = Activity_SyncMasterData.this.SyncMasterDataObj.CheckSystemTables();
                            PubVar.Profile.checkMastertime=false;
                        }
                        Activity_SyncMasterData.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // showCount is assigned in the sync branch of
                                // SynMasterData_Activity, the only place this task is scheduled.
                                Activity_SyncMasterData.this.showCount.setText(Activity_SyncMasterData.this.SyncMasterDataObj.LastTempTimeValue);
                                // Finishing needs every progress group complete and a true result
                                // from CheckSystemTables; otherwise the next poll tries again.
                                if (Activity_SyncMasterData.this.UpdateProgressBars()&&PubVar.AppSettings.MasterServiceSystemTableChecked) {
                                    // Both maps are emptied so a later sync starts with no
                                    // leftover completion keys or time values.
                                    Activity_SyncMasterData.this.SyncMasterDataObj.SystemCheckCompleted.clear();
                                    Activity_SyncMasterData.this.SyncMasterDataObj.LastTimeValues.clear();
                                    // The case-insensitive pattern replaces both %time%
                                    // placeholders with the same current time, so LASTSYNCTIME and
                                    // LASTMASTERSYNCTIME match and the next launch measures the
                                    // cut-off from it.
                                    String UpdateSetupSql = "Update Setup set LASTSYNCTIME='%time%', LASTMASTERSYNCTIME='%time%'".replaceAll("(?i)%time%", String.valueOf(System.currentTimeMillis()));
                                    VMS3DB.getInstance(Activity_SyncMasterData.this).ExecuteQuery(UpdateSetupSql);
                                    MyTask.this.cancel();
                                   Activity_SyncMasterData.this.StartMain();
                                }
                            }
                        });

                    } else {
                        Activity_SyncMasterData.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty time-values list with an expired sync shows the config
                                // warning and keeps polling. If the sync is still within the
                                // cut-off, for example when checkMastertime forced this sync, the
                                // app moves on.
                                if ((PubVar.Profile.LastMasterSyncTimeMilliSecond + PubVar.Profile.CutOffMilliSecondTime) < System.currentTimeMillis()) {
                                    Activity_SyncMasterData.this.findViewById(R.id.LinerLayoutConfigWarning).setVisibility(View.VISIBLE);
                                } else {
                                    MyTask.this.cancel();
                                    Activity_SyncMasterData.this.StartMain();
                                }
                            }
                        });
                    }
                } else if ((Activity_SyncMasterData.this.SyncMasterDataObj.MastLastTimeValueCheckStartTime + 3 * 60 * 1000) < System.currentTimeMillis()) {
                    // No time values after three minutes: show the warning once
                    if(!Activity_SyncMasterData.this.FlagCheckIfMasterTablesAreCreated)
                    if(Activity_SyncMasterData.this.SyncMasterDataObj.CheckIfMasterTablesAreCreated()) {
                        // The timeout is 3*60*1000 = 180000 ms after
                        // SyncMasterDataObj.MastLastTimeValueCheckStartTime. The flag is set only
                        // when the master tables exist, so without them the check repeats every 5
                        // s and no warning appears.
                        Activity_SyncMasterData.this.FlagCheckIfMasterTablesAreCreated = true;
                        Activity_SyncMasterData.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity_SyncMasterData.this.findViewById(R.id.LinerLayoutConfigWarning).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.logError("Activity_SyncMasterData", "MyTask", e, true);
            }

        }
    }

    /**
     * Counts down 90000 ms in 1000 ms ticks, well before MyTask's three-minute timeout. Each tick
     * cancels it once FlagCloseMyTask is set; if it reaches the end with the flag still clear, it
     * offers a relogin.
     */
    private void checkTimer(){
        CountDownTimer timer = new CountDownTimer(90000, 1000) {

            public void onTick(long millisUntilFinished) {
                if(FlagCloseMyTask){
                    cancel();
                }

            }

            public void onFinish() {
                if(!FlagCloseMyTask) {
                    showDialogBox("It seems you have very slow internet or no internet, if this condition continues please relogin again. ");
                    cancel();
                }
            }

        }.start();
    }


    /**
     * The dialog is not cancelable, so the button is the only way out. The button clears the
     * profile defaults, opens the login screen and finishes this activity, after which onDestroy
     * cancels the polling Timer.
     */
    public void showDialogBox(String text){
        try {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custommessagebox);
            TextView t = dialog.findViewById(R.id.text_dialog);
            t.setText(text);
            Button bt = dialog.findViewById(R.id.btn_dialog);

            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PubVar.Profile.clearDefaultValues();
                    dialog.dismiss();
                    Intent intent = new Intent(Activity_SyncMasterData.this,ActivityLogin.class);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.show();

        }catch (Exception e){
            Logger.log("error in show dialog"+e.toString(),true);
        }
    }



}
