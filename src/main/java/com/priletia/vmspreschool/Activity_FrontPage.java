/*
 * Runs the app's main screen: pages called tags are drawn into the MyTag WebView through
 * YkodeObj.ShowTag, and BackNavigationStack holds {pageName, paramString} pairs for back
 * navigation. onCreate either sends the user to login or sets up the WebView and asks once for one
 * launcher shortcut per child. onResume then loads settings, registers the receiver, copies
 * profile values into the session and shows either the child-selection page or the previous page.
 * JavaScript calls from the page reach the bridge callback in SetWebViewCallBack. It dispatches
 * them to helpers for files, sync, sharing, logout and navigation, which work on VMS3DB tables and
 * answer through javascript:callbackfromandroid.
 */
package com.priletia.vmspreschool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import javax.crypto.SecretKey;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Also acts as the click listener for four button ids handled in onClick; any other view id falls
 * through every check and does nothing.
 */
public class Activity_FrontPage extends AppCompatActivity implements View.OnClickListener {


    /**
     * Preferences file "phonetype"; its boolean of the same name suppresses the manufacturer
     * dialog in CheckAndShowDialogForDifferentPhone when true.
     */
    private SharedPreferences CheckPhone;

    /**
     * Assigned only in onCreate's initialized branch, so setShortcutOnScreen can record its
     * "shortcutcreated" flag only after that branch has run.
     */
    private SharedPreferences shortcutPermission;

    /**
     * The WebView from the layout that every page, JavaScript callback and bridge call goes
     * through; stays null when onCreate redirects to login instead of setting the layout.
     */
    WebView MyTag;
    View rootView;
    WebView webView;
    ProgressDialog progressDialog;
    Ykode YkodeObj = new Ykode(this);
    /**
     * Top entry is the page on screen; index 0 is the page name and index 1 its parameter string,
     * both later passed to YkodeObj.ShowTag.
     */
    Stack<String[]> BackNavigationStack = new Stack<String[]>();
    /**
     * Holds the same array object that peek returned, so writing index 1 in
     * PushParametersToCurentPageParameters changes the stack entry itself; it starts as two nulls,
     * which onSaveInstanceState stores if no page was shown yet.
     */
    String[] TempTagDetails = new String[2];
    Receiver MyReceiver = new Receiver();
    /**
     * Stays empty until PushParametersToCurentPageParameters records the current page name;
     * CheckPreviousPage does nothing while it is empty.
     */
    String PageNameBeforeIntent = "";
    /**
     * Prefix used for sdcard links when a card is mounted; listFiles and doOnThread2 replace it
     * with the absolute path of a folder named VMS plus a trailing slash.
     */
    private String DefaultFolderPath = "/storage/";
    Snackbar snackbar = null;
    Snackbar downloadSnackbar;
    TextView snackbarText;
    private Handler handler;
    private Runnable runnable;

    ProgressDialog dialog;
    /**
     * Set by onActivityResult so the onResume that follows skips reinitialization, because
     * CheckPreviousPage has already redrawn the page with the returned extras; onResume resets it
     * to false.
     */
    boolean ResumeAfterOnActivityResult = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //setting app Context
            if (PubVar.AppSettings.AppContext == null) {
                // Only the first activity to run sets the shared context; getAppcontext later
                // swaps it for the application context.
                PubVar.AppSettings.AppContext = this;
            }

            // Created with the application context only as a non-null placeholder;
            // displayWaitMessage dismisses it and builds an activity-bound dialog before anything
            // is shown.
            dialog = new ProgressDialog(getApplicationContext());
            // When the app is not initialized, startApp opens login and the layout is never set,
            // so MyTag stays null for the rest of this instance.
            if (!PubVar.AppSettings.CheckAppInitialized(PubVar.AppSettings.AppContext)) {
                startApp(this);
            } else {
                setContentView(R.layout.frontpage);
                webView = new WebView(this);
                MyTag = findViewById(R.id.mytag);
                MyTag.getSettings().setJavaScriptEnabled(true);
                MyTag.getSettings().setAllowFileAccess(true);
                MyTag.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to
                // the network only when nothing is cached.
                MyTag.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                checkFileAndDelete();

                (new MasterServiceV3()).downloadMessages("", this);
                //create shortcut icons once
                shortcutPermission = getApplicationContext().getSharedPreferences("shortcutcreated", MODE_PRIVATE);
                // The flag is written by setShortcutOnScreen, so shortcuts are requested on a
                // later start only if no earlier request reached that write.
                if (!shortcutPermission.getBoolean("shortcutcreated", false)) {
                    checkForMultipleBranch("");
                }
            }

            // Intents built by setShortcutOnScreen arrive here carrying childid, std, div and
            // "parametersfound"; a plain launch has none of them and checkForDashboardIntent does
            // nothing.
            Intent intent = getIntent();
            if(intent != null) {
                checkForDashboardIntent(intent);
            }

            //start for permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Uses the same helper pair as media access, so the request goes out with request
                // code 3.
                if (!isPermissionGranted(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermission(this,  Manifest.permission.POST_NOTIFICATIONS);
                }
            }




            OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        // Pops the page on screen, then redraws the page now on top with its
                        // stored parameters; for example, [selectchild, dashboard] goes back to
                        // selectchild, and one more back empties the stack and finishes the
                        // activity.
                        if(!BackNavigationStack.empty()) {
                            BackNavigationStack.pop();
                        }

                        if (!BackNavigationStack.empty()) {
                            TempTagDetails = BackNavigationStack.peek();
                            YkodeObj.ShowTag(TempTagDetails[0], TempTagDetails[1], MyTag, Activity_FrontPage.this);
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        Logger.logError("Activity_Frontpage", "onBackPressed", e, true);
                    }

                }
            };

            getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);


        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "onCreate", e, true);
        }

    }

    /**
     * The worker thread only posts to the main looper, so SetWebViewCallBack runs on the main
     * thread after the current main-thread work returns; in InitializeActivity the ShowTag call
     * therefore runs before the bridge is attached.
     */
    public void initializeWebView() {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Thread thread = new Thread(()->{
            mainHandler.post(()->{
                try {
                    SetWebViewCallBack();
                }catch (Exception e){
                    Logger.log("error " + e.toString(),true);
                }
            });
        });
        thread.start();
    }

    /**
     * Overwrites the shared PubVar context with the application context each time it is called and
     * returns it, or null if that fails.
     */
    public Context getAppcontext(){
        try{
            PubVar.AppSettings.AppContext = getApplicationContext();
            return PubVar.AppSettings.AppContext;
        }catch (Exception e ){
            Logger.log("Error in getAppcotext $Activity_frontpage$" + e.toString(),true);
            return null;
        }
    }

    /**
     * Opens the child's dashboard only when the profile loads; otherwise it shows a toast, starts
     * login and finishes, so the user cannot stay on this screen without a profile.
     */
    private void checkForDashboardIntent(Intent intent ){
       if(intent != null) {
           try {
               String parametersFound = intent.getStringExtra("parametersfound");
               if(parametersFound != null && parametersFound.length() > 0){
                   //get  2 more details from extras
                   String childId = intent.getStringExtra("childid");
                   String std = intent.getStringExtra("std");
                   String div = intent.getStringExtra("div");

                    if(PubVar.Profile.GetProfileInfo(this)){
                        openDashboardDirectly(childId,std,div);
                    }else {
                        Toast.makeText(this, "No child profile found. Please relogin again.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this,ActivityLogin.class));
                        finish();
                    }

               }
           }catch (Exception e){
               Logger.log("Not an error checkForDashboardIntent" + e.toString(),true);
           }
       }

    }

    /**
     * Joins CHILDLIST to BRANCH and requests one shortcut per joined row, passing "Not-Set" as the
     * fallback for each column; the loop reads the current row, then moves on and closes the
     * cursor when moveToNext finds no further row.
     */
    private void checkForMultipleBranch(String BranchId){
        //creates a shortcut for every child of every branch
        try{
            String Query = "SELECT C.CHILDNAME, C.CHILDID,C.STD,C.DIV,B.BRANCHICONLOCALPATH,B.BRANCHNAME,B.BRANCHID FROM CHILDLIST C, BRANCH B WHERE C.BRANCHID= B.BRANCHID";
            Cursor cursor = VMS3DB.getInstance(this).FireQuery(Query);
            if(cursor != null && cursor.getCount() > 0){
                while (cursor != null){
                    String childName = PubFun.isNULLAndEmpty(cursor,"CHILDNAME","Not-Set");
                    String branchName = PubFun.isNULLAndEmpty(cursor,"BRANCHNAME","Not-Set");
                    String branchIconLocalPath = PubFun.isNULLAndEmpty(cursor, "BRANCHICONLOCALPATH","Not-Set");
                    String childid = PubFun.isNULLAndEmpty(cursor,"CHILDID","Not-Set");
                    String std = PubFun.isNULLAndEmpty(cursor,"STD","Not-Set");
                    String div = PubFun.isNULLAndEmpty(cursor,"DIV","Not-Set");
                    //function to set shortcut
                    setShortcutOnScreen(branchName,branchIconLocalPath,childName,std,div,childid);

                    //move to next cursor
                    if(cursor.moveToNext()){
                        continue;
                    }else{
                        cursor.close();
                        break;
                    }

                }
            }
        }catch (Exception e){
            Logger.log("Error in checkForMultipleBranch" + e.toString(),true);
        }
    }

    /**
     * Builds a pinned shortcut on API 26 and later or a legacy install broadcast on older
     * versions; both carry an intent back to this activity with the extras that
     * checkForDashboardIntent reads.
     */
    private void setShortcutOnScreen(String branchname,String branchiconlocalpath, String childname, String std, String div,String childid) {

        try{
            //Setting Branch icon
            Bitmap icon = BitmapFactory.decodeFile(branchiconlocalpath);
            // Scales to a fixed 128 by 128 pixels with filtering, so non-square branch icons are
            // stretched to fit.
            Bitmap scaledIcon = Bitmap.createScaledBitmap(icon,128, 128, true);



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // requestPinShortcut asks the launcher, which may show its own confirmation; the
                // null callback means the app is not told whether the user accepted.
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

                // Intent that opens this activity with the child's dashboard when the shortcut is tapped.
                Intent myIntent = new Intent(PubVar.AppSettings.AppContext,Activity_FrontPage.class);
                myIntent.putExtra("childname",childname);
                myIntent.putExtra("childid",childid);
                myIntent.putExtra("div",div);
                myIntent.putExtra("std",std);
                myIntent.putExtra("parametersfound", "1");
                myIntent.putExtra("duplicate",false);
                myIntent.setAction(Intent.ACTION_VIEW);


                // The shortcut id is "shortcut" plus the child id, for example "shortcut17" for
                // child 17, so each child keeps one id across repeated requests.
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(this, "shortcut" + childid).setIntent(myIntent)
                                .setShortLabel(childname).setLongLabel(childname)
                                .setIcon(
                                        Icon.createWithBitmap(
                                                scaledIcon))
                                .build();


                shortcutManager.requestPinShortcut(pinShortcutInfo, null);

            } else {
                // For pre-O devices,it creates a launcher shortcut.
                // The shortcut opens this activity when it's tapped.
                Intent myIntent = new Intent(getApplicationContext(), Activity_FrontPage.class);
                // Older launchers read the target intent, label and bitmap from these standard
                // extras on the INSTALL_SHORTCUT broadcast.
                Intent myShortcutIntent = new Intent();
                myIntent.setAction(Intent.ACTION_MAIN);
                myIntent.putExtra("childname",childname);
                myIntent.putExtra("childid",childid);
                myIntent.putExtra("div",div);
                myIntent.putExtra("std",std);
                myIntent.putExtra("parametersfound", "1");
                myShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
                myShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, childname);
                myShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledIcon);
                myShortcutIntent.putExtra("duplicate",false);
                myShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

                getApplicationContext().sendBroadcast(myShortcutIntent);
            }
            // commit writes synchronously; the flag becomes true after the first child's request,
            // while the caller's loop still continues through the rest of the rows.
            SharedPreferences.Editor editor = shortcutPermission.edit();
            editor.putBoolean("shortcutcreated", true);
            editor.commit();
        }catch (Exception e){
            Logger.log("Error in setShortcutOnScreen" + e.toString(),true);
        }
    }




    /**
     * Reacts only to the SyncDownloaded action by toasting the table name from the TableUpdated
     * extra; other actions delivered to it are ignored.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase("android.intent.action.SyncDownloaded") == true) {
                    Toast.makeText(Activity_FrontPage.this, "Table Updated " + intent.getExtras().get("android.intent.action.TableUpdated"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.logError("Activity_Frontpage", "onRecieve", e, true);
            }
        }
    }

    /**
     * For three manufacturer names compared case-insensitively, shows the information dialog
     * unless the "phonetype" preference is already true; the dialog text is the manufacturer name
     * itself.
     */
    private void CheckAndShowDialogForDifferentPhone(){
        try{

            String manufactureName = android.os.Build.MANUFACTURER;

            //requesting sharedpreference for storing if user has checked for settings.
            CheckPhone = getSharedPreferences("phonetype",MODE_PRIVATE);
            CheckPhone.edit();
            if(manufactureName.equalsIgnoreCase("xiaomi") || manufactureName.equalsIgnoreCase("oppo") || manufactureName.equalsIgnoreCase("vivo")){
                CheckPhone = getSharedPreferences("phonetype",MODE_PRIVATE);
                if (CheckPhone.getBoolean("phonetype",false)){

                }else{
                    showDialogBox(manufactureName,false);
                }
            }
        }catch (Exception e){
            Logger.log("Error in checkAndShowDialogForDifferntPhone" + e.toString(),true);
        }
    }

    /**
     * Builds a custom dialog with no title that cannot be cancelled, so its button is the only way
     * out; with loggedOutFlag true the button calls UserRelogin(true), which wipes local tables
     * and goes to login.
     */
    public void showDialogBox(String manufactureName,Boolean loggedOutFlag) {
        try{
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custommessagebox);

            TextView textview = dialog.findViewById(R.id.text_dialog);
            textview.setText(manufactureName);
            Button button = dialog.findViewById(R.id.btn_dialog);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(loggedOutFlag) {
                        UserRelogin(true);
                    }else{
                        dialog.cancel();
                    }
                }
            });
            dialog.show();
        }catch (Exception e){
            Logger.log("error in show dialog"+e.toString(),true);
        }
    }

    /**
     * The size string from PubVar.getFileSize is parsed as an int and divided by 1024 twice with
     * integer division, so the log is removed only from 2,097,152 upward; for example 1,900,000
     * gives 1 and is kept, while 2,200,000 gives 2 and is deleted.
     */
    private void checkFileAndDelete() {
        try {
            int l = Integer.valueOf(PubVar.getFileSize(PubVar.AppSettings.AppLogFilePath));
            if ((l / 1024 / 1024) > 1) {
                //check file and Delete
                File f = new File(PubVar.AppSettings.AppLogFilePath);
                if (f.exists()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            Logger.log("Error in checkFileAndDelete " + e.toString(), true);
        }
    }

    /**
     * Loads a blank page before destroying the WebView; if the receiver was never registered,
     * unregisterReceiver throws and the catch only logs it.
     */
    protected void onDestroy() {
        try{
            super.onDestroy();
            MyTag.loadUrl("about:blank");
            MyTag.destroy();
            unregisterReceiver(MyReceiver);
        }catch (Exception e){
            Logger.logError("Activity_Frontpage","onDestroy",e,true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // Saves the name and parameters of the page on top, both read through TempTagDetails,
            // before the superclass saves its own state.
            savedInstanceState.putString("LASTPAGE", TempTagDetails[0]);
            savedInstanceState.putString("LASTPARAMS", TempTagDetails[1]);
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
            Logger.log("Error in onSavedInstanceState" + e.toString(), true);
        }
    }

    private void SetGlobalVariables() {
        try {
            YkodeObj.setMySession("S_PARENTID", String.valueOf(PubVar.Profile.ParentId));
            YkodeObj.setMySession("S_PARENTNAME", String.valueOf(PubVar.Profile.ParentName));
            YkodeObj.setMySession("S_AUTHKEY", PubVar.Profile.AuthKey);
            YkodeObj.setMySession("S_IMEI", PubVar.Profile.IMEI);
            YkodeObj.setMySession("S_GCMID", PubVar.Profile.GcmID);
            YkodeObj.setMySession("S_HTMLPATH", "file://" + PubVar.AppSettings.AppHtmlPath);
            YkodeObj.setMySession("S_CHILDID", String.valueOf(PubVar.Profile.ChildId));
            YkodeObj.setMySession("S_CHILDNAME", PubVar.Profile.ChildName);
            YkodeObj.setMySession("S_APPVERSION", PubVar.AppSettings.AppVerNo);

        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "SetGlobalVariables", e, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Skipped right after onActivityResult, whose CheckPreviousPage call has already
            // redrawn the page with the returned extras.
            if (!ResumeAfterOnActivityResult) {
                // A failed initialization shows a toast and starts login, but the rest of this
                // block still runs in the meantime.
                if (!PubVar.AppSettings.InitializeAppSettings(PubVar.AppSettings.AppContext)) {
                    Toast.makeText(this, "Error Initilaizing App", Toast.LENGTH_LONG).show();
                    startApp(this);
                }

                if (!PubVar.CheckYkodeCss_Flag) {
                    YkodeObj.CheckCSSFiles();
                }

                StartReceiver();
                SetGlobalVariables();

                // An empty stack means first display, so the child-selection page is seeded;
                // otherwise the current page is redrawn with any extras from the current intent.
                if (BackNavigationStack.empty()) {
                    InitializeActivity();
                } else {
                    CheckPreviousPage(getIntent());
                }

                // Settings are initialized a second time after the page is drawn; the result is
                // not checked here.
                PubVar.AppSettings.InitializeAppSettings(PubVar.AppSettings.AppContext);


            }
            ResumeAfterOnActivityResult = false;
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "OnResume", e, true);
        }
    }

    /**
     * Starts login with NEW_TASK and CLEAR_TOP and then the package's launch intent, so both
     * activities are started one after the other.
     */
    private void startApp(Context context) {
        try {
            Intent mStartActivity;
            mStartActivity = new Intent(context, ActivityLogin.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            mStartActivity = getPackageManager().getLaunchIntentForPackage("com.priletia.vmspreschool");
            startActivity(mStartActivity);
        } catch (Exception e) {
            Logger.log("Error :: Activity_SyncMasterData" + e.toString(), true);
        }
    }

    /**
     * Redraws the page on top with every extra of myIntent appended as key=value; for example top
     * {"apk_x","A=1"} and extras {TRANID=5} give "A=1&TRANID=5". The appended text goes only to
     * ShowTag, and the stack entry is not changed.
     */
    private void CheckPreviousPage(Intent myIntent) {
        try {
            if (PageNameBeforeIntent.length() > 0) {
                if (!BackNavigationStack.empty()) {
                    TempTagDetails = BackNavigationStack.peek();
                    String newTagParam = "";
                    if (myIntent.getExtras() != null) {
                        Bundle bundle = myIntent.getExtras();

                        for (String key : bundle.keySet()) {
                            Object value = bundle.get(key);
                            // Adds "&" before a pair whenever the stored parameters or pairs
                            // already added are non-empty, so an empty stored string with one
                            // extra gives just "TRANID=5".
                            if (newTagParam.length() > 0 || TempTagDetails[1].length() > 0) {
                                newTagParam += "&";
                            }
                            newTagParam += key + "=" + value;
                        }
                    }
                    YkodeObj.ShowTag(TempTagDetails[0], TempTagDetails[1] + newTagParam, MyTag, this);
                }
            }
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "CheckPreviousPage", e, true);
        }
    }

    /**
     * Registers MyReceiver for three actions; onResume calls it on each normal resume.
     */
    private void StartReceiver() {
        try {
            IntentFilter Receiver = new IntentFilter();
            Receiver.addAction("android.intent.action.TAGUPDATED");
            Receiver.addAction("android.intent.showTag");
            Receiver.addAction(PubVar.INTENTNAMES.INTENT_RECEIVER_SYNCDOWNLOADED);
            registerReceiver(MyReceiver, Receiver);
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "StartReceiver", e, true);
        }
    }

    private void InitializeActivity() {
        try {
            // Seeds the stack with the child-selection page and empty parameters, so back
            // navigation always ends at this entry before finish.
            BackNavigationStack.push(new String[]{"apk_parent_selectchild", ""});
            initializeWebView();
            YkodeObj.ShowTag("apk_parent_selectchild", "", MyTag, this);
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "InitializeActivity", e, true);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * btnCreateTag sets the master-time flag, opens the sync activity and finishes; btnSyncTag
     * queues three commands on the shared MasterServiceCommandStack; btnSyncMaster shows the
     * table-list page.
     */
    public void onClick(View v) {
        int id = v.getId();
        try {
            if (id == R.id.btnCreateTag) {
                PubVar.Profile.checkMastertime = true;
                startActivity(new Intent(Activity_FrontPage.this,Activity_SyncMasterData.class).putExtra("checkfiles","checkfiles"));
                finish();
            }

            if (id == R.id.btnSyncTag) {
                Toast.makeText(this, "Downloading Tags", Toast.LENGTH_LONG).show();
                PubVar.AppSettings.MasterServiceCommandStack.push("TAGNAMES");
                PubVar.AppSettings.MasterServiceCommandStack.push("APPMASTERSYNC");
                PubVar.AppSettings.MasterServiceCommandStack.push("APPRESOURCES");
                Toast.makeText(this," Syncing tag and resources", Toast.LENGTH_LONG).show();


            }

            if (id == R.id.btnSyncMaster) {

                YkodeObj.ShowTag("APK_Parent_ViewTableList", "", MyTag, this);

            }
            if (id == R.id.btnsendmail) {

                Toast.makeText(this, "Not enabled for this branch.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "Onclick", e, true);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 comes from AttachFilesToCategory, and only an OK result that carries
            // data redraws the page.
            if (requestCode == 1) {
                if (data != null) {
                    try {
                        ResumeAfterOnActivityResult = true;
                        CheckPreviousPage(data);
                    } catch (Exception e) {
                        Logger.logError("Activity_Frontpage", "onActivityResult", e, true);
                    }
                }
            }
        }
    }

    private void SetWebViewCallBack() {
        try {
            MyTag.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The bridge calls back with the clicked tag, an action, the raw parameter string and
            // a kind: "vms" runs native actions, "Web" and "link" open web content, and any other
            // kind with a non-empty action navigates to that page.
            new WebViewBridge(this).BridgeWebView(MyTag, new WebViewBridge.CallBack() {
                @Override
                public void Call(String tag, String action, String paramstring, String parameters) {
                    // Parameters are split once here and shared by every branch below, including
                    // the generic page path.
                    Hashtable<String, String> Params = YkodeObj.splitParameters(paramstring);

                    if (parameters.equalsIgnoreCase("vms")) {
                        if (action.equalsIgnoreCase("ATTACH")) {
                            // Merges the parameters into the current page first, so the page
                            // redrawn by onActivityResult after AttachFiles returns still has
                            // them.
                            PushParametersToCurentPageParameters(Params);
                            AttachFilesToCategory(Params);
                        } else if (action.equalsIgnoreCase("SELECTCHILD")) {
                            PushParametersToCurentPageParameters(Params);
                        } else if (action.equalsIgnoreCase("showFile")) {
                            // The marker must appear after position 0 for the decryption path; a
                            // marker at the very start or absent goes to the gallery viewer with
                            // FILEPATH instead.
                            if (tag.indexOf("SDCARD$/") > 0) {
                                ProcessFileForFurtherProcessing(tag, "asdf");
                            } else {
                                displayFileInGallary(YkodeObj.GetHashData(Params, "FILEPATH"));
                            }
                        } else if (action.equalsIgnoreCase("SELECTRECEIPIENT")) {
                                PushParametersToCurentPageParameters(Params);
                        }else if(action.equalsIgnoreCase("getpictures")){
                            PushParametersToCurentPageParameters(Params);
                            // Relaxes the file URI check before the picker dialog starts
                            // AttachFiles.
                            enableStrictMode();
                            showDialogForSelection();
                        }else if(action.equalsIgnoreCase("deletefile")){
                            markFileAsDeleted(YkodeObj.GetHashData(Params, "TRANSACTIONID"));
                        }else if(action.equalsIgnoreCase("preview")){
                            String filePath = YkodeObj.GetHashData(Params,"file");
                            PushParametersToCurentPageParameters(Params);
                            PreviewFile(filePath);
                        }else if(action.equalsIgnoreCase("syncresources")){
                            // Queues the three sync commands, forces a full table download through
                            // the two profile flags and starts the download thread right away.
                            PubVar.AppSettings.MasterServiceCommandStack.push("TAGNAMES");
                            PubVar.AppSettings.MasterServiceCommandStack.push("APPMASTERSYNC");
                            PubVar.AppSettings.MasterServiceCommandStack.push("APPRESOURCES");
                            PubVar.Profile.checkMastertime = true;
                            PubVar.Profile.downloadalltables = true;
                            (new MasterServiceV3()).StartThread_DownloadSyncData("",Activity_FrontPage.this);
                            Toast.makeText(Activity_FrontPage.this, "Syncing tags and resource", Toast.LENGTH_LONG).show();

                        }
                        else if (action.equalsIgnoreCase("sharefile")){
                            ShareImage(YkodeObj.GetHashData(Params,"FILEPATH"));
                        } else if (action.equalsIgnoreCase("likefile")){

                        }else if(action.equalsIgnoreCase("SENDEMAIL")){
                            sendEmail(PubVar.Profile.BranchEmail,PubVar.Profile.ChildId);
                        }else if(action.equalsIgnoreCase("tryredownloadimagefile"))

                        {tryRedownloadingFile(YkodeObj.GetHashData(Params,"TRANSACTIONID"));
                            }
                            else if(action.equalsIgnoreCase("downloadallsettings")){
                            // Sets the same profile flags plus the icon-shortcut flag, then opens
                            // the sync activity, starts the download thread and finishes this
                            // screen.
                            PubVar.Profile.checkMastertime = true;
                            PubVar.BoolValueIconShortcut = true;
                            PubVar.Profile.downloadalltables = true;
                            startActivity(new Intent(Activity_FrontPage.this,Activity_SyncMasterData.class));
                            (new MasterServiceV3()).StartThread_DownloadSyncData("",Activity_FrontPage.this);
                            finish();
                        }else if(action.equalsIgnoreCase("getFcmID")){
                            getFCMToken();
                        }else if(action.equalsIgnoreCase("relogin")){
                            UserRelogin(false);
                        }else if(action.equalsIgnoreCase("Logout")){
                            confirmationLogout();
                        }else if(action.equalsIgnoreCase("rechildsyncmessages")){
                            //crosscheck message
                            PubVar.AppSettings.MasterServiceCommandStack.push("DOWNLOADTABELS");
                            crosschekMessageServerId();

                            Toast.makeText(Activity_FrontPage.this,"Syncing Messages. It may take time will notified after sync.",Toast.LENGTH_LONG).show();
                        }
                        //create shortcut through vms.js
                        else if(action.equalsIgnoreCase("createshortcut")){
                            // Passes BRANCHID on, but every child of every branch in the join gets
                            // a shortcut request.
                            String branchid = YkodeObj.GetHashData(Params,"BRANCHID");
                            checkForMultipleBranch(branchid);
                        }
                        //share msg functionality
                        else if(action.equalsIgnoreCase("ShareMsg")){
                            //create share message

                            String msg = Params.get("ENQDESC");
                            String messageLink = Params.get("LINK");
                            messageLink += "&REFERENCEID=" + PubVar.Profile.ParentId + "&" + "SOURCE=VMSAPP" + "&BRID=" + Params.get("BRID") + "&userid=" + Params.get("USERID") + "&uid=" + Params.get("UID");
                            msg += "\n\n" + messageLink;
                            msg = msg.replace("%20"," ");
                            shareMessage(msg);

                        }else {

                            //functionality for other application that doesn't have any special functionality

                            String newHtml = YkodeObj.GetTag(action, paramstring, Activity_FrontPage.this);

                            if(Params.containsKey("_UPLOADFILE")){
                                //After performing action i.e storing message in local table, it will fire upload services.
                                PubVar.AppSettings.MasterServiceCommandStack.push("UPLOADFILES");
                            }

                            if(Params.containsKey("_UPLOADSTACK")) {
                                //if there is parameter like this then add upload service to upload stack
                                PubVar.AppSettings.UploadSyncDataList.add(new PubVar.CountSetting(Params.get("_UPLOADSTACK")));
                            }

                            //replace all {single quote} with &apos; so the html can be passed inside a javascript string
                            newHtml = newHtml.replaceAll("'","&apos;");
                            // The page receives the action name and the escaped HTML through its
                            // callbackfromandroid function.
                            MyTag.loadUrl("javascript:callbackfromandroid('" + action + "','" + newHtml + "');");

                            // After the page callback, the send-mail action also stores the
                            // decoded address through checkForCurrentEmail; subject and message
                            // are decoded as well.
                            if(action.equalsIgnoreCase("apk_parent_sendmailws")){
                                String emailId = PubFun.DecodeUrl(YkodeObj.GetHashData(Params,"emailid"));
                                String subject = PubFun.DecodeUrl(YkodeObj.GetHashData(Params,"subject"));
                                String message = PubFun.DecodeUrl(YkodeObj.GetHashData(Params,"yourmesage"));

                                checkForCurrentEmail(emailId,subject,message);

                            }

                        }
                    } else if (parameters.equalsIgnoreCase("Web")) {
                        //removing vms:/
                        action = tag.substring(6);

                        // The login URL is the web-service URL with "webservice" replaced by
                        // "login", carrying user name, auth key and the page target.
                        String DomainUrl = PubVar.AppSettings.Domain_Ws_url.replace("webservice", "login");
                        String target = DomainUrl + "?username= " + PubVar.Profile.UserName + "&key= " + PubVar.Profile.AuthKey + "&target=" + action;
                        startActivity(new Intent(Activity_FrontPage.this, ShowMyWebContent.class).putExtra("url", target));

                    } else if(parameters.equalsIgnoreCase("link")){
                        // Drops the first seven characters of the tag, the scheme prefix, before
                        // matching the link.
                        String redirectionUrl = tag.substring(7);

                        // Links to the store page open it directly through showUpdateDialog; the
                        // two social-network substrings below go to an external browser; any other
                        // link opens in ShowMyWebContent.
                        if(redirectionUrl.contains("play.google.com")){
                            showUpdateDialog();
                        }else if(redirectionUrl.toLowerCase().contains("facebook") || redirectionUrl.toLowerCase().contains("fb")){
                            //redirect link to browser
                            if(redirectionUrl.toLowerCase().contains("https://")){
                                //show browser directly as it is.
                                openUrlInBrowser(redirectionUrl);
                            }else{
                                redirectionUrl = "https://" + redirectionUrl;
                                openUrlInBrowser(redirectionUrl);
                            }
                        }else {
                            // For other sites the https prefix is always added, so a link that
                            // already has a scheme gets a second one.
                            redirectionUrl = "https://" + redirectionUrl;
                            //functionality for other website
                            startActivity(new Intent(Activity_FrontPage.this, ShowMyWebContent.class).putExtra("url", redirectionUrl));
                        }

                    }
                    else if (action.length() > 0) {
                        //for tag
                        //Determine here if the page has been previously called, that means check if page has previous page then clear stack till
                        //fill stack

                        if (CheckIfPageFoundInStack(action)) {
                            ClearStackTillPageFound(action);
                        }

                        //special functionality of apk_parent_childdashboard that selects the child first
                        if(action.equalsIgnoreCase("apk_parent_childdashboard") && Params.containsKey("CID")){
                            if(!SelectChild(Params.get("CID"))) {
                                Toast.makeText(Activity_FrontPage.this, "Error Selecting Branch.", Toast.LENGTH_LONG).show();
                            }else{
                                BackNavigationStack.push(new String[]{action, paramstring});
                                YkodeObj.ShowTag(action, paramstring, MyTag, Activity_FrontPage.this);
                            }
                        }else {
                            BackNavigationStack.push(new String[]{action, paramstring});
                            YkodeObj.ShowTag(action, paramstring, MyTag, Activity_FrontPage.this);
                        }
                    } else {
                        //for files
                        if (tag.contains("sdcard")) {
                            String filepath;
                            try {
                                filepath = tag.substring(tag.indexOf("sdcard/") + 7, tag.length());
                                if(PubVar.AppSettings.isSDCardMounted()){
                                    filepath = DefaultFolderPath + filepath;
                                }else{
                                    filepath = PubVar.AppSettings.AppPath + "/" + filepath;
                                }

                            } catch (Exception e) {
                                Logger.log("Error while showing file" + e.toString(), true);
                            }
                        } else if (tag.contains("tel:")) {
                            Uri number = Uri.parse(tag);
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            startActivity(callIntent);
                        } else if (tag.contains("share:")) {

                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "SetWebviewCallback", e, true);
        }
    }

    /**
     * Aims the view intent at one browser package first; if that package has no matching activity,
     * clearing the package lets any browser handle the URL.
     */
    private void openUrlInBrowser(String url){
        try{
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Launch the Chrome browser specifically
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setPackage("com.android.chrome");
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // Fallback to any other browser if Chrome is not available
                browserIntent.setPackage(null);
                startActivity(browserIntent);
            }
        }catch (Exception e){
            Logger.log("Error " + e.toString(),true);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which becomes false.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Always shows the system chooser for plain text instead of using a default app.
     */
    private void shareMessage(String messageText){
        try{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,messageText);
            startActivity(Intent.createChooser(intent, "Share via"));
        }catch (Exception e ){
            Logger.log("error in shareMessage" + e.toString(),true);
        }
    }

    /**
     * Only YES logs out, through UserRelogin(true), which deletes local data and goes to login; NO
     * just closes the dialog.
     */
    private  void confirmationLogout() {
        try {
            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            builder.setTitle("Confirmation");
            builder.setMessage("Are you sure you wants to Logout?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UserRelogin(true);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Logger.log("error in markFileAsDeleted", true);
        }
    }

    /**
     * Runs SelectChild, then InitializeActivity, then pushes the dashboard over the
     * child-selection page, so back returns to selection; for child 12, std 3, div A the
     * parameters are "page=apk_parent_childdashboard&cid=12&std=3&div=A". The stack is then
     * non-empty, so the next onResume does not seed it again.
     */
    private void openDashboardDirectly(String childid,String std , String div) {
        try{
            //first select the child
            SelectChild(childid);
            //after selection of child load the dashboard
            String DirectpageName = "apk_parent_childdashboard";
            String DirectpageParameter = "page=apk_parent_childdashboard&cid=" + childid +"&std=" + std + "&div=" + div;

            InitializeActivity();

            SetGlobalVariables();

            String[] ActivityHistory = new String[]{DirectpageName,DirectpageParameter};
            BackNavigationStack.push(ActivityHistory);

            YkodeObj.ShowTag(DirectpageName,DirectpageParameter,MyTag,this);
        }catch (Exception e){
            Logger.log("Error openDashboardDirectly" + e.toString(),true);
        }

    }


    /**
     * True only when primary external storage is both mounted and removable.
     */
    private boolean sdcardPresent() {
        try{
            Boolean isSDCardPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            return Environment.isExternalStorageRemovable() && isSDCardPresent;
        }catch (Exception e){
            Logger.log("error",true);
            return false;
        }

    }

    /**
     * Keeps the text after the 8-character marker, so "x/SDCARD$/a/b.mp4" becomes "a/b.mp4", and
     * joins it to the directory from getStoragePath; a toast is shown when no card is mounted.
     */
    private void ProcessFileForFurtherProcessing(String filepath, String key) {
        try {
            filepath = filepath.substring(filepath.indexOf("SDCARD$/") + 8);
            if(PubVar.AppSettings.isSDCardMounted()){
                decrypt(getStoragePath().toString().replace("file:///", "") + "/" + filepath,EncoDecode.getSecretKey(key));
            }else{
                Toast.makeText(this,"SDCARD not mounted",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.log("Error while Processingfile" + e.toString(), true);
        }

    }

    /**
     * Shows the wait dialog and reads the whole file into memory, clears the app's folder on
     * external storage, then hands off to the delayed decode.
     */
    private void decrypt(String filePath, SecretKey yourKey) {
        try {
            displayWaitMessage();

            byte[] file = FileUtils.readFile(filePath);
            Toast.makeText(this, "Playing File Please Wait", Toast.LENGTH_SHORT).show();
            deleteFileIfExists(Environment.getExternalStorageDirectory().toString() + "/" + PubVar.AppSettings.AppName);
            dicryptAndPlayFile(yourKey, file, filePath,this);

        } catch (Exception e) {
            Toast.makeText(this, "Error While Fetching the file", Toast.LENGTH_LONG).show();
            Logger.log("error while decripting" + e.toString(), true);
        }
    }

    /**
     * Deletes only plain files directly in the folder and leaves subfolders alone; if the path is
     * not a directory, listFiles returns null, and the loop throws into the catch.
     */
    private void deleteFileIfExists(String directoryPath) {
        try {
            //delete all the files present in folder
            File fileName = new File(directoryPath);
            File[] fileList = fileName.listFiles();
            for (File temp : fileList) {
                if (temp.isFile()) {
                    String fileExt = (temp.getName()).substring(temp.getName().lastIndexOf(".") + 1, temp.getName().length());
                    temp = new File(fileName + "/" + temp.getName());
                    temp.delete();
                }
            }
        } catch (Exception e) {
            Logger.log("Error in deletefile" + e.toString(), true);
        }
    }

    /**
     * A worker thread sleeps 2000 ms, then the decode, save and open all run on the UI thread; the
     * output file keeps the input's last path segment as its name.
     */
    private void dicryptAndPlayFile(final SecretKey yourkey, final byte[] file, final String filepath, final Context ctx) {
        try {
            Thread thread = new Thread() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                byte[] decodeBytes = EncryptDecryptUtils.decode(yourkey, file);
                                String s = filepath.substring(filepath.lastIndexOf("/") + 1, filepath.length());
                                FileUtils.saveFile(decodeBytes, FileUtils.getFilePath(ctx, s));
                                // Dismisses the wait dialog only after the decoded file is saved;
                                // if decoding throws, the stack trace is printed and the dialog
                                // stays open.
                                dialog.dismiss();
                                displayFileInGallary(FileUtils.getFilePath(ctx, s));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            };

            thread.start();
        } catch (Exception e) {
            Logger.log("Error while dicryptingAndPlayFile" + e.toString(), true);
        }
    }

    /**
     * Does nothing if dialog is null; otherwise it replaces the placeholder from onCreate with a
     * styled dialog tied to this activity.
     */
    private void displayWaitMessage() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
                dialog.setMessage("Loading. Please wait...");
                dialog.show();

            }
        } catch (Exception e) {
            Logger.log("Error" + e.toString(), true);
        }
    }

    /**
     * Encodes one fixed source file with the key from EncryptDecryptUtils and saves it under its
     * base name; returns true on success and false when anything throws.
     */
    private boolean encrypt() {
        try {
            String filePath = "storage/1BD1-19F9/vmssmartclass/chap5_10.swf";
            byte[] file = FileUtils.readFile(filePath);
            byte[] encryptedByte = EncryptDecryptUtils.encode(EncryptDecryptUtils.getInstance(this).getSecretKey(), file);
            FileUtils.saveFile(encryptedByte, FileUtils.getFilePath(this, "chap5_10.swf"));
            return true;
        } catch (Exception e) {
            Logger.log("Error while encrypting" + e.toString(), true);
        }
        return false;
    }

    /**
     * Returns the first readable directory under /storage/ other than primary external storage,
     * falling back to primary storage; File.listFiles gives no ordering guarantee, so with several
     * candidates the pick depends on listing order.
     */
    File getStoragePath() {
        File dir = new File("/storage/");
        File externalDirectory = Environment.getExternalStorageDirectory();
        for (File file : dir.listFiles()) {
            if (!file.getAbsolutePath().equalsIgnoreCase(externalDirectory.getAbsolutePath())) {
                if (file.isDirectory() && file.canRead()) {
                    return file;
                }
            }
        }
        return externalDirectory;
    }

    /**
     * Overwrites EMAILADDRESS in every SETUP row with the given address, doubling single quotes so
     * the SQL literal stays intact; the toast appears when the branch email has fewer than two
     * characters.
     */
    private void checkForCurrentEmail(String emailId,String subject,String message){
        try{
            String currentSchoolEmail = VMS3DB.getInstance(this).GetColValue("Select emailaddress from setup limit 1");
            String Query = "UPDATE SETUP SET EMAILADDRESS= '" + emailId.replace("'", "''") + "'";
            VMS3DB.getInstance(this).FireQuery(Query);

            if(PubVar.Profile.BranchEmail.length() < 2){
                Toast.makeText(this,"Email to school has not yet been enabled by your school",Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            Logger.log("Error in checkForCurrentEmail" + e.toString(),true);
        }
    }

    /**
     * After YES, local files are deleted first; the message must have attachments; file rows are
     * then reset and downloaded again, or if none exist the page is told to update its view and
     * the file fields are downloaded for the MESSAGE table.
     */
    private void tryRedownloadingFile(String FileId) {
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            builder.setTitle("Re-Download");
            builder.setMessage("Please Choose 'YES' if you think file is corrupted or missing. \n NOTE: All the files and content of this message will be re-downloaded.. ");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String Query;
                    try {
                        String TVdata = null;

                        //Before downloading check if the path is corrupted or not or if file
                        tryDeleteingFile(FileId);

                        VMS3DB runObj = VMS3DB.getInstance(Activity_FrontPage.this);
                        Query = "Select * From Message where Transactionid='" + FileId + "' and  NOOFATTACHMENT > 0 ";
                        TVdata = runObj.GetColValue(Query);

                        if (TVdata.length() > 0) {
                            //if file exists in filetable then redownloaded from filetable

                            if (checkWeatherFileExistsinFileTable(FileId)) {
                                //string to update flag to 0 for re-download
                                String stringSettingFlag0 = "Update File set Filepath = '', DOWNLOADFLAG= '0'  where TRANSACTIONID= '" + FileId + "'";
                                // Clearing the path and setting DOWNLOADFLAG to '0' makes the rows
                                // match the filter in downloadImages; the page greys the item
                                // through "hidedive" before downloads start.
                                if (VMS3DB.getInstance(Activity_FrontPage.this).ExecuteQuery(stringSettingFlag0)) {
                                    //if query is executed then gray the image
                                    MyTag.loadUrl("javascript:callbackfromandroid('hidedive','" + FileId + "' );");
                                    //re-download the images
                                    downloadImages(FileId);
                                }
                            } else {
                                //function to redownload content for file tbale
                                MyTag.loadUrl("javascript:callbackfromandroid('updateimageview','" + FileId + "' );");
                                (new SyncData(Activity_FrontPage.this)).DownloadFileFields("MESSAGE");
                            }

                        } else {
                            Toast.makeText(Activity_FrontPage.this, "There is no file attached with this message", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Logger.log("error in tryRedownloading File" + e.toString(), true);
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Logger.log("error in markFileAsDeleted", true);
        }
    }

    /**
     * Deletes each stored file for the transaction that exists on disk; the toast appears only
     * when the query returns no cursor at all.
     */
    private void tryDeleteingFile(String TranscationId) {
        try {


            String Query = "select FILEPATH from File where TRANSACTIONID='" + TranscationId +"'";
            Cursor cursor = VMS3DB.getInstance(this).FireQuery(Query);
            if (cursor != null) {
                while (cursor != null) {
                    String filePath = PubFun.isNULL(cursor, "FILEPATH", "");
                    //checking If file exists Delete the Files
                    if (new File(filePath).exists()) {
                        new File(filePath).delete();
                        Logger.log("file deleted" + filePath,true);
                    }
                    if (cursor.moveToNext()) {
                        continue;
                    } else {
                        cursor.close();
                        break;
                    }
                }
            } else {
                Toast.makeText(this, "There is nothing to delete", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Logger.log("tryDeletingFile" + e.toString(), true);
        }
    }

    /**
     * True when the FILEID lookup for the transaction returns any text, false when it is empty or
     * the lookup throws.
     */
    private boolean checkWeatherFileExistsinFileTable(String TransactionId) {
        try {
            //check weather fileid exists in files table


            String TVData = VMS3DB.getInstance(this).GetColValue("SELECT FILEID FROM FILE WHERE TRANSACTIONID='" + TransactionId + "'");
            if (TVData.length() >= 1) {
                return true;
            }
        } catch (Exception e) {
            Logger.log("Error in checkweatherfileexistinmessagetable" + e.toString(), true);
            return false;
        }

        return false;
    }

    /**
     * Queues one download per row with DOWNLOADFLAG '0', a FILEPATH under 10 characters and a
     * FILEWEBPATH over 5; each request carries an update template with a %filepath% placeholder
     * plus FILENAME and FILEID for the callback.
     */
    private void downloadImages(String TranId) {
        try {
            VMS3DB runObj = VMS3DB.getInstance(this);
            String Query = "select FileId,FileName, FileWebPath, TranSactionID from File where DOWNLOADFLAG='0' and LENGTH(FILEPATH)<10 and LENGTH(FILEWEBPATH)>5 and TRANSACTIONID='" + TranId + "'";
            Cursor FileCursor = runObj.FireQuery(Query);
            if (FileCursor != null) {
                while (FileCursor != null) {
                    Hashtable<String, String> Row = runObj.GetRowData(FileCursor);
                    Map<String, String> postParam = new HashMap<String, String>();
                    postParam.put("QUERY", "update File set DownloadFlag='1',FilePath='%filepath%' where FileID='" + Row.get("FILEID") + "'");
                    postParam.put("FILENAME", Row.get("FILENAME"));
                    postParam.put("FILEID", Row.get("FILEID"));
                    String WebPath = Row.get("FILEWEBPATH");
                    VolleyWebService.getInstance(this).ImageWebService(WebPath, postParam, PubVar.AppSettings.AppTempPath, this, ReDownnloadImageCallBack);
                    if (FileCursor.moveToNext()) //Checks if more Row available
                    {
                        continue;
                    } else {
                        FileCursor.close();
                        break;
                    }
                }
                // The toast appears once the requests are queued, not when they finish;
                // ReDownnloadImageCallBack handles each result.
                Toast.makeText(this, "Syncing Files. It may take a minute. Please reload page latter", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "There is no image to download", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.log("Error" + e.toString(), true);
        }
    }

    /**
     * A SUCCESS code can still carry an error text instead of a path, so that text is checked
     * before the row is updated.
     */
    VolleyWebService.VolleyFileDownloadCallBack ReDownnloadImageCallBack = new VolleyWebService.VolleyFileDownloadCallBack() {
        @Override
        public void CallBack(String url, String currentFileWebPath, int serverResponseCode, Map<String, String> postParams) {
            try {
                if (serverResponseCode == VolleyWebService.SUCCESS) {
                    //if server response code is 1
                    if (currentFileWebPath.contains("NoConnectionError") || currentFileWebPath.toLowerCase().contains("volley")) {
                        //the download returned an error instead of a file path
                        getErrorCountForID(postParams.get("FILEID"), postParams);
                    } else {
                        //Query to update file
                        String Query = postParams.get("QUERY");
                        // Swaps the temporary file name for the stored one; for example
                        // "/tmp/abc.tmp" with FILENAME "photo.jpg" gives "/tmp/photo.jpg", which
                        // fills the %filepath% placeholder.
                        String LocalFileName = currentFileWebPath.substring(currentFileWebPath.lastIndexOf("/") + 1, currentFileWebPath.length());
                        String NewFilePath = currentFileWebPath.replace(LocalFileName, postParams.get("FILENAME"));
                        Query = Query.replace("%filepath%", NewFilePath);

                        //Update File Table
                        if (VMS3DB.getInstance(Activity_FrontPage.this).ExecuteQuery(Query)) {
                            // The file is renamed on disk only after the row update succeeds, and
                            // the page then shows the item again through "reshowdiv".
                            PubVar.RenameFile(currentFileWebPath, postParams.get("FILENAME"));
                            MyTag.loadUrl("javascript:callbackfromandroid('reshowdiv','" + postParams.get("FILEID") + "' );");
                        }
                    }
                } else {
                    //when response code is not 1
                    getErrorCountForID(postParams.get("FILEID"), postParams);
                    Logger.Console("VolleyFileDownloadError: " + url + " : " + currentFileWebPath);
                }
            } catch (Exception e) {
                Logger.log("error in startmaintask" + e.toString(), true);
            }
        }
    };

    /**
     * Reads the stored error count, adds one (for example "4" becomes 5), and puts it into the
     * %ErrorCount% placeholder of the QUERYERRORUPDATE template from postParams.
     */
    private void getErrorCountForID(String FileId, Map<String, String> postParams) {
        try {
            String TVData = VMS3DB.getInstance(this).GetColValue("SELECT FILEUPLOADERRORCOUNT FROM FILE WHERE FILEID= '" + FileId + "'");
            int ErrorCount = Integer.valueOf(TVData) + 1;

            String Query = postParams.get("QUERYERRORUPDATE");
            Query = Query.replace("%ErrorCount%", String.valueOf(ErrorCount));

            //query executed to update file table increasing
            VMS3DB.getInstance(this).ExecuteQuery(Query);

        } catch (Exception e) {
            Logger.log("Error in getErrorCountForId" + e.toString(), true);
        }
    }

    /**
     * YES runs two statements split on "##": flag the message, then delete every flagged message
     * except those with the greatest TIMEVALUE; if that succeeds, media handling follows and the
     * page removes the item.
     */
    private void markFileAsDeleted(String Tranid) {
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            builder.setTitle("Confirmation");
            builder.setMessage("Would you like to delete this file");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String Query;
                    Query = "UPDATE MESSAGE SET DELETEDFLAG = '1' WHERE TRANSACTIONID='" + Tranid + "'";
                    Query += "##";
                    Query += " DELETE FROM MESSAGE WHERE DELETEDFLAG='1' AND TIMEVALUE<>(SELECT MAX(TIMEVALUE) FROM MESSAGE)";
                    if (VMS3DB.getInstance(Activity_FrontPage.this).ExecuteMultipleQuery(Query, "##")) {
                        deleteFileFromStorage(Tranid);
                        MyTag.loadUrl("javascript:callbackfromandroid('deletefile','" + Tranid + "' );");
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Logger.log("error in markFileAsDeleted", true);
        }
    }

    /**
     * Only when the transaction has file rows: flags them FILEDELETEDFLAG '1' and asks whether to
     * delete the media too, or shows a toast if the update fails.
     */
    private void deleteFileFromStorage(String TransactionID) {
        try {
            String Query = "SELECT FILEPATH FROM FILE WHERE TRANSACTIONID='" + TransactionID + "'";
            Cursor cursor = VMS3DB.getInstance(this).FireQuery(Query);
            if (cursor != null && cursor.getCount() > 0) {
                Query = "UPDATE FILE SET FILEDELETEDFLAG ='1' WHERE TRANSACTIONID='" + TransactionID + "'";
                if (VMS3DB.getInstance(this).ExecuteQuery(Query)) {
                    showDialogForDeletingFile(TransactionID);
                } else {
                    Toast.makeText(this, "Error while updating record", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Logger.log("Error in deteFileFromStorage", true);
        }
    }

    /**
     * YES deletes each stored path through CheckAndDeleteFile; the success toast follows the loop
     * whatever happened to each file.
     */
    private void showDialogForDeletingFile(final String TranscationID) {
        try {
            final String Query = "select filepath from file where Transactionid= '" + TranscationID + "'";
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            builder.setTitle("Confirmation");
            builder.setMessage("Would you like to delete the media files of this message also");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Cursor cursor = VMS3DB.getInstance(Activity_FrontPage.this).FireQuery(Query);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor != null) {

                            String filePath = PubFun.isNULL(cursor, "FILEPATH", "");
                            CheckAndDeleteFile(filePath);
                            if (cursor.moveToNext()) //Checks if more Row available
                            {
                                continue;
                            } else {
                                cursor.close();
                                break;
                            }
                        }
                        Toast.makeText(Activity_FrontPage.this, "Media file of this message deleted successfully", Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Logger.log("Error in ActivityFrontPage $showDialogDorDeletingFile$" + e.toString(), true);
        }
    }

    private void CheckAndDeleteFile(String filepath) {
        try {
            // Paths shorter than 10 characters count as blank and are only logged.
            if (filepath.length() >= 10 && filepath != "") {
                if (new File(filepath).exists()) {
                    File file = new File(filepath).getAbsoluteFile();
                    file.delete();

                    //deleting from the database
                    String Query = "DELETE FROM FILE WHERE FILEDELETEDFLAG='1'";
                    VMS3DB.getInstance(this).ExecuteQuery(Query);

                } else {
                    Logger.log("File Not Existes" + filepath, true);
                }
            } else {
                Logger.log("Error While Cheking and deleting file (FilePath) is blank" + filepath, true);
            }
        } catch (Exception e) {
            Logger.log("error in CheckAndDeleteFile", true);
        }
    }

    /**
     * PDFs open in ShowPDF through the bundled viewer page; other files open through ACTION_VIEW,
     * using a content URI on API 29 and later and a file URI with a MIME type from fileExt before
     * that.
     */
    private void displayFileInGallary(String filePath) {
        try {
            File outputFile = new File(filePath.replace("%20", " "));
            if (filePath.contains(".pdf")) {

                startActivity(new Intent(Activity_FrontPage.this,ShowPDF.class).putExtra("url","file:///android_asset/pdfjs/web/viewer.html?file=" + new File(filePath).getAbsolutePath() + "#zoom=page-width").putExtra("type","pdffile").putExtra("filepath",outputFile.toString()));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Without ACCESS_MEDIA_LOCATION it only requests the permission and returns,
                    // so the file opens only when the action is triggered again after the grant.
                    if (isPermissionGranted(this, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
                        Uri finalPath = FileProvider.getUriForFile(this, "com.priletia.vmspreschool.provider", outputFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(finalPath);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        enableStrictMode();
                        startActivity(intent);
                    } else {
                        requestPermission(this, Manifest.permission.ACCESS_MEDIA_LOCATION);
                    }

                } else {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    String mimeType;
                    if (!filePath.toUpperCase().contains("FILE://")) {
                        filePath = "file://" + filePath;
                    }
                    mimeType = myMime.getMimeTypeFromExtension(fileExt(filePath));

                    newIntent.setDataAndType(Uri.parse(filePath), mimeType);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        enableStrictMode();

                        startActivity(newIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Errro in displayFileInGallary", true);
        }
    }
    /**
     * Sends any permission with request code 3; the context is cast to Activity, so a non-activity
     * context throws ClassCastException.
     */
    public void requestPermission(Context context, String permission) {
        int REQUEST_PERMISSIONS_FOR_ACCESS_MEDIA_LOCATION = 3;
        Log.i("Tag", "requestPermissionForAML");
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{permission},
                REQUEST_PERMISSIONS_FOR_ACCESS_MEDIA_LOCATION);

    }

    /**
     * Compares checkSelfPermission against PERMISSION_GRANTED; the log line is the same for every
     * permission.
     */
    public boolean isPermissionGranted(Context context, String permission) {
        Log.i("Tag", "checkPermissionForAML");
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;

    }



    private String fileExt(String url) {
        try {
            if (url.indexOf("?") > -1) {
                url = url.substring(0, url.indexOf("?"));
            }
            if (url.lastIndexOf(".") == -1) {
                return null;
            } else {
                String ext = url.substring(url.lastIndexOf(".") + 1);
                if (ext.indexOf("%") > -1) {
                    ext = ext.substring(0, ext.indexOf("%"));
                }
                if (ext.indexOf("/") > -1) {
                    ext = ext.substring(0, ext.indexOf("/"));
                }
                return ext.toLowerCase();
            }
        } catch (Exception e) {
            Logger.log("Error in fileExt " + e.toString(), true);
        }
        return null;
    }

    /**
     * Both choices open AttachFiles for a profile picture with FILETYPE CAMERAPICTURE or GALLERY;
     * they use startActivity, so onActivityResult is not reached.
     */
    private void showDialogForSelection() {
        try {
            final CharSequence[] items = {"Capture Image", "Choose From Gallery"};
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("Select Option !");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Capture Image")) {
                        Intent intent = new Intent(Activity_FrontPage.this, AttachFiles.class);
                        intent.putExtra("SELECTIONTYPE", "profilepic");
                        intent.putExtra("FILETYPE", "CAMERAPICTURE");
                        startActivity(intent);
                    } else if (items[item].equals("Choose From Gallery")) {
                        Intent intent = new Intent(Activity_FrontPage.this, AttachFiles.class);
                        intent.putExtra("SELECTIONTYPE", "profilepic");
                        intent.putExtra("FILETYPE", "GALLERY");
                        startActivity(intent);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "showDialogForSelection", e, true);
        }

    }

    /**
     * Loads the child and its branch in one joined row, sets the profile fields and the S_ session
     * keys from it, and returns false when no row comes back or on error.
     */
    private boolean SelectChild(String ChildId) {
        try {
            boolean Result = true;
            VMS3DB RunObj = VMS3DB.getInstance(this);
            String Query = "SELECT C.CHILDID, C.CHILDNAME, C.IMAGELOCALPATH , B.BRANCHID, B.BRANCHBANNERLOCALPATH,B.BRANCHICONLOCALPATH, B.BRANCHBGCOLOR, B.BRANCHTITLECOLOR, B.BRANCHNAME, B.BRANCHEMAIL FROM CHILDLIST C, BRANCH B WHERE CHILDID ='" + ChildId + "' AND C.BRANCHID=B.BRANCHID";
            Hashtable<String, String> Params = RunObj.GetRowData(Query);
            if (Params != null) {
                //Set Profile Values
                PubVar.Profile.ChildId = Params.get("CHILDID");
                PubVar.Profile.ChildName = Params.get("CHILDNAME");
                PubVar.Profile.ChildIconPath = Params.get("IMAGELOCALPATH");
                PubVar.Profile.BRANCHNAME = Params.get("BRANCHNAME");
                PubVar.Profile.BranchEmail = Params.get("BRANCHEMAIL");
                YkodeObj.setMySession("S_BRANCHNAME", Params.get("BRANCHNAME"));
                //Set Session Values
                YkodeObj.setMySession("S_CHILDID", Params.get("CHILDID"));
                YkodeObj.setMySession("S_CHILDNAME", Params.get("CHILDNAME"));
                YkodeObj.setMySession("S_BRANCHID", Params.get("BRANCHID"));
                YkodeObj.setMySession("S_BRANCHICONLOCALPATH", Params.get("BRANCHICONLOCALPATH"));
                YkodeObj.setMySession("S_BRANCHBGCOLOR", Params.get("BRANCHBGCOLOR"));
                YkodeObj.setMySession("S_BRANCHTITLECOLOR", Params.get("BRANCHTITLECOLOR"));
                YkodeObj.setMySession("S_BRANCHBANNERPATH", Params.get("BRANCHBANNERLOCALPATH"));
            } else
                Result = false;

            return Result;

        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "SelectChild", e, true);
            return false;
        }
    }

    /**
     * Matches page names case-insensitively against every entry, and returns false for an empty
     * stack or on error.
     */
    private boolean CheckIfPageFoundInStack(String PageName) {
        try {
            if (BackNavigationStack.isEmpty()) {
                return false;
            } else {
                for (String[] PageDetail : BackNavigationStack) {
                    if (PageDetail[0].equalsIgnoreCase(PageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "CheckIfpageFoundInStack", e, true);
        }
        return false;
    }

    /**
     * Pops entries until the matching page has been popped too; if no entry matches, the stack
     * ends up empty, and peek on an already empty stack throws into the catch.
     */
    private void ClearStackTillPageFound(String pageName) {
        try {
            for (; ; ) {
                if (BackNavigationStack.peek()[0].equalsIgnoreCase(pageName)) {
                    BackNavigationStack.pop();
                    break;
                } else {
                    BackNavigationStack.pop();
                }
                if (BackNavigationStack.empty()) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "ClearStackTillPageFound", e, true);
        }
    }

    /**
     * Merges new parameters into the top entry in place, with new values winning on a duplicate
     * key; for example "A=1&B=2" plus {B=9,C=3} becomes A=1, B=9, C=3 joined by "&" in Hashtable
     * order. It also records the page name that CheckPreviousPage needs.
     */
    private void PushParametersToCurentPageParameters(Hashtable<String, String> Params) {
        try {
            if (!BackNavigationStack.empty()) {
                TempTagDetails = BackNavigationStack.peek();
                PageNameBeforeIntent = TempTagDetails[0];
                Hashtable<String, String> NewParams = new Hashtable<String, String>();
                String ParamString = "";
                if (TempTagDetails[1].length() > 0) {
                    NewParams = YkodeObj.splitParameters(TempTagDetails[1]);
                }
                for (String PS : Params.keySet()) {
                    NewParams.put(PS, Params.get(PS));
                }

                for (String PS : NewParams.keySet()) {
                    if (ParamString.length() > 1) {
                        ParamString = ParamString + "&";
                    }

                    ParamString = ParamString + PS + "=" + NewParams.get(PS);
                }
                TempTagDetails[1] = ParamString;
            }
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "PushParametersToCurentPageParameters", e, true);
        }
    }

    /**
     * Shares the image as a FileProvider content URI with a read grant, so the receiving app needs
     * no storage access.
     */
    private void ShareImage(String ImagePath){
        try{
            File imageFileToShare = new File(ImagePath);
            Uri uri = FileProvider.getUriForFile(this, "com.priletia.vmspreschool.provider", imageFileToShare);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, "Shared using VMS Education App.");
            share.setType("image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share image File"));
        }catch (Exception e){
            Logger.log("error in GiveImage Path" + e.toString(),true);
        }
    }

    /**
     * CAMERAPICTURE, DOCUMENT and GALLERY open AttachFiles for result code 1, handled by
     * onActivityResult; VIDEO and any other type start nothing.
     */
    private void AttachFilesToCategory(Hashtable<String, String> Params) {
        try {
            String TranId = YkodeObj.GetHashData(Params, "TRANID");
            String Category = YkodeObj.GetHashData(Params, "FILECATEGORY");
            String IntentType = YkodeObj.GetHashData(Params, "INTENTTYPE");

            if (IntentType.equalsIgnoreCase("CAMERAPICTURE") || IntentType.equalsIgnoreCase("DOCUMENT") || IntentType.equalsIgnoreCase("GALLERY")) {
                Intent intent = new Intent(this, AttachFiles.class);
                intent.putExtra("FILETYPE", IntentType);
                intent.putExtra("TRANID", TranId);
                intent.putExtra("FILECATEGORY", Category);
                startActivityForResult(intent, 1);
            } else if (IntentType.equalsIgnoreCase("VIDEO")) {

            }
        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "AttachFilesToCategory", e, true);
        }
    }

    private void PreviewFile(String FilePath) {
        try {
            if (!FilePath.toUpperCase().contains("FILE://")) {
                FilePath = "file://" + FilePath;
            }

            enableStrictMode();
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);

            intent.setDataAndType(Uri.parse(FilePath),PubFun.GetMimeType(FilePath));
            startActivity(intent);

        } catch (Exception e) {
            Logger.logError("Activity_Frontpage", "PreviewFile", e, true);
        }
    }

    private void enableStrictMode() {
        try {
            // Called by reflection because the method is not in the public SDK; any failure is
            // printed and ignored.
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one body line per child from the child, branch and class join, such as "Child1:
     * <name> <class>(<div>)", and sends it to a fixed support address through the email chooser
     * with the parent's user name.
     */
    private void sendEmail(String emailId, String childID){
        //get list of child present in the branch
        try {
            String Query = "select c.*,b.BRANCHNAME,b.BRANCHBANNERLOCALPATH,CL.CLASSNAME,CL.DIVNAME from childlist c JOIN branch b ON c.branchid = b.branchid JOIN CLASS CL ON C.STD = CL.CLASSID AND C.DIV = CL.DIVID";
            Cursor cursor = VMS3DB.getInstance(this).FireQuery(Query);
            String body = "";
            if (cursor != null && cursor.getCount() > 0) {
                int ChildSerialNumber = 0;
                while (cursor != null) {
                    ChildSerialNumber+=1;
                    body += "Child" + ChildSerialNumber + ": " + PubFun.isNULL(cursor,"CHILDNAME","not-set") + " " + PubFun.isNULL(cursor,"CLASSNAME","not-set") + "(" + PubFun.isNULL(cursor,"DIVNAME","Not-set") + ")" + "\n";
                    if (cursor.moveToNext()) {
                         continue;
                    } else {
                        cursor.close();
                        break;
                    }

                }
            }
            // define the email
            Intent taskEmail = new Intent(Intent.ACTION_SEND);
            taskEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@school-app.example"});
            taskEmail.putExtra(Intent.EXTRA_SUBJECT, "");
            taskEmail.putExtra(Intent.EXTRA_TEXT, "Hello,\n\n\n\n\n  ---------------------------------- \nMention Your Query Above this line \n" + body + "\n Parent Number:" + PubVar.Profile.UserName);
            taskEmail.setType("message/rfc822");
            startActivity(Intent.createChooser(taskEmail, "Choose an email provider :"));
        }catch (Exception e ){
            Logger.log("Error in sendEmail $ActivityFrontPage$" + e.toString(),true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Looks in each subdirectory of the given folder for a child folder named VMS; then, if the
     * prefix is still "/storage/", a second thread checks the primary external storage.
     */
    private void doOnThread(final String directoryname) {
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // a potentially time consuming task
                        for (File f : new File(directoryname).listFiles()) {
                            if (f.isDirectory()) {
                                //if f is directory pass it to list files to get all the files
                                listFiles(f.getAbsolutePath());
                            }
                        }
                        // Read right after listFiles, so it skips the second scan only when a VMS
                        // folder was found in the first.
                        if (DefaultFolderPath.equalsIgnoreCase("/storage/")) {
                            doOnThread2(Environment.getExternalStorageDirectory().toString());
                        }
                    } catch (Exception e) {
                        Logger.log("Error listFolders" + e.toString(), true);
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Logger.log("Error" + e.toString(), true);
        }
    }

    private void doOnThread2(final String directoryname) {
        try {
            Thread thread2 = new Thread(new Runnable() {
                public void run() {
                    try {
                        // a potentially time consuming task
                        for (File f : new File(directoryname).listFiles()) {
                            if (f.isDirectory()) {
                                // Matches only the last path segment, case-insensitively; if
                                // several match, the last one found sets the prefix.
                                String folderName = f.toString().substring(f.toString().lastIndexOf("/") + 1, f.toString().length());
                                if (folderName.toString().equalsIgnoreCase("VMS")) {
                                    DefaultFolderPath = f.getAbsolutePath() + "/";
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("Error listFolders" + e.toString(), true);
                        e.printStackTrace();
                    }
                }
            });
            thread2.start();
        } catch (Exception e) {
            Logger.log("Error" + e.toString(), true);
        }

    }

    /**
     * Checks only the direct entries of one folder; listFiles returns null for a missing or
     * unreadable folder, which is skipped.
     */
    public void listFiles(String directoryName) throws Exception {
        try {
            File directory = new File(directoryName);

            // get all the files from a directory
            File[] fList = directory.listFiles();
            if (fList != null) {
                for (File file : fList) {
                    String folderName = file.toString().substring(file.toString().lastIndexOf("/") + 1, file.toString().length());
                    if (folderName.equalsIgnoreCase("VMS")) {
                        DefaultFolderPath = file.getAbsolutePath() + "/";
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Error listFiles" + e.toString(), true);
            e.printStackTrace();
        }
    }

    /**
     * With FromSetup true, clears ten tables and the profile and goes to login at once; with
     * false, it requires a connected and working network, clears four setup tables and goes to
     * login. A connected but non-working network does nothing.
     */
    private void UserRelogin(Boolean FromSetup){
        try{
            if(FromSetup){
                VMS3DB.getInstance(Activity_FrontPage.this).YkodeExecuteMultipleQuery("delete from SETUP ## delete from CHILDLIST  ## delete from BRANCH ## delete from ICONREMOVEMAP ## delete from DASHBOARDICONS  ## delete from MESSAGE ## delete from SCHOOLCALENDER ## delete from FILE## delete from PAYMENTS## delete from ATTENDANCE");
                PubVar.Profile.clearDefaultValues();
                startActivity(new Intent(Activity_FrontPage.this,ActivityLogin.class));
                finish();
            }else {

                if (PubVar.isNetworkConnected(this)) {
                    if (PubVar.isInternetWorking()) {
                        progressDialog = ProgressDialog.show(Activity_FrontPage.this, "Please wait while we reconfigure your app.", "", true);
                        PubVar.ReloginFlag = true;
                        PubVar.getIMEI(this);
                        VMS3DB.getInstance(Activity_FrontPage.this).YkodeExecuteMultipleQuery("delete from setup ## delete from childlist  ## delete from branch ## delete from iconremovemap");
                        startActivity(new Intent(Activity_FrontPage.this, ActivityLogin.class));
                        finish();
                    }
                } else {
                    Toast.makeText(Activity_FrontPage.this, "No internet connection found 'Relogin Request' requires active internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e ){
            Logger.log("Error " + e.toString(),true);
        }
    }

    /**
     * On a parsed profile, closes the dialog from UserRelogin, clears the reauthenticate flag and
     * moves to master sync; progressDialog must already exist, or the exception is caught and
     * false is returned.
     */
    private boolean LoginUser(String ResponseFromWS, int ResponseCall) {
        try {
            if (PubVar.Profile.SetProfile(ResponseFromWS, true)) {
                progressDialog.dismiss();
                PubVar.Profile.Reauthenticate = false;
                startActivity(new Intent(Activity_FrontPage.this,Activity_SyncMasterData.class));
                finish();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.logError("ActivityLogin", "LoginUser", e, true);
            return false;
        }
    }

    private void crosschekMessageServerId() {
        try{
            // Gathers server message ids from today and the six days before, seven days in all,
            // joined by ", " in one aggregate row.
            String Query = "SELECT MESSAGEDATE, GROUP_CONCAT(SERVERMESSAGEID, ', ') AS MESSAGEIDS FROM MESSAGE WHERE DATE(MESSAGEDATE) BETWEEN DATE('now', '-6 days') AND DATE('now', '0 day')";
            Cursor rs = VMS3DB.getInstance(this).FireQuery(Query);
            if (rs != null) {
                String idlist = PubFun.isNULL(rs,"MESSAGEIDS","");
                //send parentid and idlist to server to get proper messageIdList
                Map<String,String> WsParam = new HashMap<String,String>();
                Map<String,Map<String,String>> FileParam = new HashMap<String,Map<String,String>>();
                WsParam.put("PARENTID", String.valueOf(PubVar.Profile.ParentId));
                WsParam.put("IDLIST", idlist);
                WsParam.put("KEY", PubVar.Profile.AuthKey);
                // Sends parent id, id list and auth key, with CallBackObj handling the reply.
                VolleyWebService.getInstance(this).FutureWebService(WsParam,null,"WS_PARENT_MESSAGE_DOWNLOAD_SELECTED",this,CallBackObj);
            }else{
                Toast.makeText(this,"there is no data to sync",Toast.LENGTH_LONG).show();
            }
        }catch (Exception e ){
            Logger.log("Error" + e.toString(),true);
        }
    }

    private VolleyWebService.VolleyWebServiceCallBack CallBackObj = new VolleyWebService.VolleyWebServiceCallBack() {
        @Override
        public void FuncWebServiceCalBack(String Url, String ResponseString, int resCode, Map<String, String> postParam) {
            try{
                // A FAIL code or "fail" in the reply means nothing is missing; only a reply
                // containing "success" is passed on to download the messages.
                if(resCode == VolleyWebService.FAIL || ResponseString.toLowerCase().contains("fail")){
                    showToast("All Messages Are Up To Date",Activity_FrontPage.this);
                }else{
                    if(ResponseString.toLowerCase().contains("success")){
                        new MyAndroidFirebaseMsgService().downloadMessages("MESSAGE",Activity_FrontPage.this,ResponseString);
                    }
                }
            }catch (Exception e ){
                Logger.log("Error in CallBackObj" + e.toString(),true);
            }
        }
    };

    //function to pass success message

    private void showToast(String msg, Context context){
        try{
            // Posts the toast to the UI thread, so callbacks can call it from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e ){
            Logger.log("Error in Activity_Frontpage" + e.toString(),true);
        }
    }

    private VolleyWebService.VolleyWebServiceCallBack WebServiceCallBackObjFrontPage = new VolleyWebService.VolleyWebServiceCallBack() {
        @Override
        public void FuncWebServiceCalBack(String Url, String ResponseString, int resCode, Map<String, String> postParam) {
            // Passes every reply, whatever its code, to LoginUser.
            LoginUser(ResponseString,resCode);
        }
    };

    public VolleyWebService.VolleyWebServiceCallBack WebServiceCallBackObj = new VolleyWebService.VolleyWebServiceCallBack() {
        @Override
        public void FuncWebServiceCalBack(String Url, String ResponseString, int resCode, Map<String, String> postParams) {
            // Replies with "success" are only logged; a reply containing "imei" shows the
            // forced-logout dialog on the UI thread, and its button wipes local data.
            if (ResponseString.contains("success")) {
                Logger.log("FCM  Key Has Updated successfully on Server",true);
            }else{
                if(ResponseString.contains("imei")){
                    //user has login to another device
                    //show dialog to relogin;
                    //show custom message
                    Activity_FrontPage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogBox("It seems you have logged in on other device with same number, for better app experience we logged you out from this device.\n You have to re-login on this device for continue using app." , true);
                        }
                    });

                }else{
                    Logger.log("Error while saving fcmid on server", true);
                }
            }
        }
    };

    private void getFCMToken() {
       //method to enableFCM
        try {
            // The token arrives asynchronously; the listener sends it through a subclass whose
            // instance initializer attaches this activity as base context, since attachBaseContext
            // is protected.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            new MyAndroidFirebaseMsgService() {{ attachBaseContext(Activity_FrontPage.this); }}.sendTokenToServer(token);
                        } else {
                            Toast.makeText(this, "Registration Failed",Toast.LENGTH_LONG).show();
                        }
                    });
        }catch (Exception e ){
            Logger.log("Error"+ e.toString(),true);
        }
    }

    private void showDownloadSnackbar(String fileName, int progress) {
        try {
            // Creates the indefinite snackbar and inserts the custom layout only once; later calls
            // just update the text, for example "Downloading a.pdf (40%)".
            if (downloadSnackbar == null) {
                downloadSnackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
                Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) downloadSnackbar.getView();
                View customView = LayoutInflater.from(this).inflate(R.layout.snackbar_download_progress, null);
                snackbarText = customView.findViewById(R.id.snackbar_text);
                layout.setPadding(0, 0, 0, 0);
                layout.addView(customView, 0);
                downloadSnackbar.show();
            }
            snackbarText.setText("Downloading " + fileName + " (" + progress + "%)");
        } catch (Exception e) {
            Logger.log("error showDownloadSnackbar" + e.toString(), true);
        }
    }


    // Opens the app's store page, then reads the latest version name from the Play Store page source
    public void fetchLatestVersion() {
        // On a worker thread, opens the store listing (market: scheme, then https if that throws),
        // then fetches the listing with Jsoup and a 30-second timeout and compares the version
        // text with the installed one.
        new Thread(() -> {
            try {
                final String currentAppPackageName = getPackageName();

                // open the page containing everything about the app, link is google play url
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + currentAppPackageName)));
                } catch (Exception ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + currentAppPackageName)));
                }
                // Fetch document from Google Play
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id="
                        + getPackageName() + "&hl=en")
                        .timeout(30 * 1000)
                        .get();

                // Debugging: Check if the document has loaded properly
                Log.d("HTMLContent", document.html());  // Output full HTML

                Elements versionElement = document.select(".htlgb");  // This selector may change

                // Check if the versionElement is not empty before accessing it
                if (!versionElement.isEmpty()) {
                    // Fewer than seven matches throw IndexOutOfBoundsException, which the outer
                    // catch prints.
                    String latestVersion =  versionElement.get(6).text(); // Get the text of the seventh element
                    Log.d("VersionCheck", "Latest version on Play Store: " + latestVersion);

                    // Compare fetched version with installed version
                    if (!getInstalledVersion().equals(latestVersion)) {
                        // Any difference in the text, not only a newer version, opens the store
                        // page again.
                        runOnUiThread(() -> showUpdateDialog());
                    }
                } else {
                    Log.e("VersionCheck", "Version element not found. Selector might be outdated.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }



    private String getInstalledVersion() {
        try {
            // Returns the installed versionName, or null when the package lookup fails.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showUpdateDialog() {
        try {
            // open the page containing everything about the app, link is google play url
            String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        }catch(Exception ignored){

        }
    }



}
