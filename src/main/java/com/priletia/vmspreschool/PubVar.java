/*
 * Keeps process-wide static state for the app: an in-memory copy of the single-row SETUP table in
 * Profile, app folder paths and sync queues in AppSettings, and broadcast action names.
 * Profile.SetProfile writes SETUP from a JSON profile and then re-reads it through GetProfileInfo,
 * which fills the static fields that getAuthKey and getParentId fall back on.
 * AppSettings.CheckAppInitialized runs InitializeAppSettings only while the paths are empty, then
 * makes sure a profile is loaded. InitializeAppSettings calls getIMEI, which reloads the profile
 * as a side effect. The remaining static helpers cover files, device identity, dates, connectivity
 * and the package version, and most of them log exceptions and return a fallback value instead of
 * throwing.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Nearly every member is static, so a value set anywhere stays visible to the whole process; only
 * folderTimeStamp and checkNetworkStatus need an instance.
 */
public class PubVar {

    public static String downloadingFileName;
    public static int downloadingFileStatus;
    public static Thread MainTaskThread;
    public static boolean downloadMessage = false;
    public static String IconBeforeSync = "";
    public static boolean AuthenticationFailed = false;
    public static boolean ReloginFlag = false;
    public static boolean gcmUpdateAlerts = false;
    public static boolean BoolValueIconShortcut =false;
    public static boolean GCMUpdated = false;
    public static Context MasterServiceV3Context;
    public static boolean authentication = true;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before it is widened to long.
     */
    public static long Hrs24inMillisecond = 24 *60 * 60 * 1000;
    public static boolean CheckYkodeCss_Flag = false;
    public static boolean redownloadflag = false;

    private static final int PERMISSION_CALLBACK_CONSTANT = 101;
    public static int OTHER_PERMISSION_REQUESTCODE = 1110;

    /**
     * An instance field separate from AppSettings.folderTimeStamp; SetProfile and
     * InitializeAppSettings read and write only the AppSettings one.
     */
    public String folderTimeStamp ="";
    /**
     * Broadcast action strings; a sender and its receiver match only if both use the same constant
     * here.
     */
    public static final class INTENTNAMES {
        public static final String INTENT_RECEIVER_TAGDOWNLOADED = "android.intent.action.MasterTagDownloaded";
        public static final String INTENT_RECEIVER_SYNCDOWNLOADED = "android.intent.action.SyncDownloaded";
        public static final String INTENT_RECEIVER_RESOURCEDOWNLOADED = "android.intent.action.ResourceDownloaded";
        public static final String INTENT_RECEIVER_MASTERSERVICE = "android.intent.action.MasterServiceUpdate";
        public static final String INTENT_TABLEUPDATED = "android.intent.action.TableUpdated";
    }
    /**
     * Static mirror of the SETUP row: GetProfileInfo loads it, clearDefaultValues blanks it and
     * SetProfile writes the row and then reloads it.
     */
    public static final class Profile {
        public static long LastLoginMilliSecond= 0;
        public static long LastMasterSyncTimeMilliSecond = 0;/* Last time when mastersync updated*/
        /**
         * Loaded from CUSTOFFMILISECONDSWITHOUTLOGIN; SetProfile inserts 259200000 for a new user,
         * which is 259,200,000 / 86,400,000 = 3 times Hrs24inMillisecond.
         */
        public static long CutOffMilliSecondTime = 0;
        public static String IMEI = "";
        public static boolean ProfileFound = false;
        public static String ChildName = "";
        public static String ChildId = "";
        public static String ClassName = "";
        public static String ClassID = "";
        public static String BranchName = "";
        public static int ParentId = 0;
        public static String ParentName = "";
        public static String ServerIPAddress = "";
        /**
         * Stays 1009 until GetProfileInfo reads the PORT column; clearDefaultValues sets it to 0.
         */
        public static int ServerPort = 1009;
        public static boolean Authentication = false;
        public static String CurrentDivision = "";
        public static boolean CameFromLink = false;
        public static String GcmID = "";
        public static String ChildIconPath = null;
        public static String EmailAddress = "";
        public static String BranchEmail = "";
        public static String BranchHead = "";
        public static String UserName = "";
        public static final String SharedPrefFCMToken = "FCMTOKEN";
        public static boolean gcmUpdateAlerts = false;
        public static boolean checkMastertime=false;

        public static boolean downloadalltables=false;

        public static boolean Reauthenticate = false;
        public static String BranchID = "";
        public static String LicenseData = "";
        public static String 	BRANCHBANNERPATH = "";
        public static String BRANCHICONLOCALPATH = "";
        public static String BRANCHICONWEBPATH = "";
        public static String BRANCHNAME = "";
        public static String BRANCHTITLECOLOR = "#000";
        public static String BRANCHBGCOLOR = "#fff";
        /**
         * The starting value has 4 characters, below the 10-character threshold in getAuthKey, so
         * the first call always reads AUTHKEY from SETUP.
         */
        public static String AuthKey = "1111";

        /**
         * Uses the cached key when it has at least 10 characters. Otherwise it reads AUTHKEY from
         * the first SETUP row, caches it and returns it, or returns "GETAUTH:ERROR" when the
         * column is empty. A stored key of, say, 8 characters is returned, but it stays below 10,
         * so every later call queries the database again. Any exception also yields
         * "GETAUTH:ERROR".
         */
        public static String getAuthKey(Context c) {
            try{

                // Replacing null with an empty string lets the length test below run instead of
                // throwing.
                if (AuthKey == null) {
                    AuthKey = "";
                }
                if (AuthKey.length() < 10) {
                    VMS3DB db = VMS3DB.getInstance(c);
                    AuthKey = db.GetColValue("SELECT AUTHKEY FROM SETUP LIMIT 1");
                    if (AuthKey.length() < 1) {
                        return "GETAUTH:ERROR";
                    }
                    return  AuthKey;
                }
                return String.valueOf(AuthKey);
            }
            catch(Exception ex)
            {
                Logger.Console("error in getParentid" + ex.toString());
            }
            return "GETAUTH:ERROR";
        }

        /**
         * Queries SETUP only while the cached ParentId is 0 or negative, and passes -1 to
         * PubFun.IsNumeric as its default. If the lookup stores -1, the id stays non-positive, so
         * the next call queries again. The id is returned as text, and "-1" is returned if an
         * exception is thrown.
         */
        public static String getParentId(Context c) {
            try{

                if (ParentId <= 0) {
                    VMS3DB db = VMS3DB.getInstance(c);

                    ParentId = PubFun.IsNumeric(db.GetColValue("SELECT Parentid FROM SETUP LIMIT 1"), -1);

                }
                return String.valueOf(ParentId);
            }
            catch(Exception ex)
            {
                Logger.Console("error in getTeacherid" + ex.toString());
            }
            return "-1";
        }
        /**
         * Copies the first SETUP row into the static fields and returns ProfileFound. When the
         * table has no rows, only Authentication changes (to false), and the earlier ProfileFound
         * value is returned unchanged.
         */
        public static boolean GetProfileInfo(Context ctx)
        {
            try {

                VMS3DB db = VMS3DB.getInstance(ctx);
                Cursor cur = db.FireQuery("SELECT * FROM SETUP LIMIT 1");
                if (cur != null) {
                    if (cur.getCount() > 0) {
                        ParentName = PubFun.isNULL(cur, "PARENTNAME", "");
                        UserName = PubFun.isNULL(cur, "USERNAME", "");

                        AuthKey = PubFun.isNULL(cur, "AUTHKEY", "");
                        EmailAddress = PubFun.isNULL(cur, "EMAILADDRESS", "");
                        IMEI = PubFun.isNULL(cur, "IMEI", "");

                        // Integer.parseInt throws on non-numeric PARENTID or PORT text. The catch
                        // then returns false, and the fields assigned before the failing line keep
                        // their new values.
                        ParentId = Integer.parseInt(PubFun.isNULL(cur, "PARENTID", "0"));
                        ServerIPAddress = PubFun.isNULL(cur, "SERVERADDRESS", "0");
                        ServerPort = Integer.parseInt(PubFun.isNULL(cur, "PORT", "0"));
                        GcmID = PubFun.isNULL(cur, "GCMID", "");

                        // Unlike the other two times, this one uses "" as the null default, so
                        // PubFun.IsNumeric receives "" and falls back to 0L.
                        LastLoginMilliSecond = PubFun.IsNumeric(PubFun.isNULL(cur, "LASTLOGINMILISECONDS", ""),0L);
                        LastMasterSyncTimeMilliSecond = PubFun.IsNumeric(PubFun.isNULL(cur, "LASTMASTERSYNCTIME", "0"),0L);
                        CutOffMilliSecondTime = PubFun.IsNumeric(PubFun.isNULL(cur, "CUSTOFFMILISECONDSWITHOUTLOGIN", "0"),0L);

                        // Set to true as soon as a row exists, even when ParentId turns out to be
                        // 0 below.
                        Authentication = true;
                        // A ParentId of 0 counts as no profile; any other id also clears
                        // PubVar.AuthenticationFailed.
                        if (ParentId == 0) {
                            ProfileFound = false;
                        } else {
                            ProfileFound = true;
                            PubVar.AuthenticationFailed = false;
                        }
                    } else {
                        Authentication = false;
                    }
                } else {
                    // When the cursor itself is null, ProfileFound is forced to false but
                    // Authentication is left as it was.
                    Logger.log("No data found in profile --cur data null", true);

                    ProfileFound = false;
                }
                return ProfileFound;
            } catch (Exception e) {
                Logger.log(" $GetProfileInfo$ :: error = " + e.toString(), true);
                return false;
            }
        }

        /**
         * Blanks the fields that GetProfileInfo loads, so the next getAuthKey or getParentId call
         * reads SETUP again. ProfileFound and Authentication are not reset, so CheckAppInitialized
         * can still take its cached path afterwards.
         */
        public static void clearDefaultValues(){
            try{
                ParentName = "";
                UserName = "";

                AuthKey = "";
                EmailAddress = "";
                IMEI = "";

                ParentId = 0;

                ServerIPAddress = "";
                ServerPort = 0;
                GcmID = "";

                LastLoginMilliSecond = 0;
                LastMasterSyncTimeMilliSecond = 0;
                CutOffMilliSecondTime = 0;
            }
            catch (Exception e){
                Logger.log("Error in clear Default Values"+e.toString(),true);
            }
        }

        // Doubles single quotes so a value can be placed inside an SQL string literal
        private static String sqlEscape(String value) {
            // For example, O'Neil becomes O''Neil, and null passes through as null.
            return value == null ? null : value.replace("'", "''");
        }

        /**
         * Builds one SQL statement from a template by replacing %%NAME%% placeholders, runs it,
         * and reloads the static fields with GetProfileInfo. The caller must set
         * AppSettings.AppContext first, because both the database and the FCM token lookup use it.
         * Values from the JSON pass through sqlEscape. IMEI, AuthKey, the GCM id and the folder
         * timestamp come from the current static fields.
         */
        public static boolean SetProfile(String JsonUserProfile, boolean isNewUser) {
            try {
                VMS3DB db = VMS3DB.getInstance(AppSettings.AppContext);

                String qry = "";
                if (isNewUser == true) {

                    // Clearing SETUP first leaves the inserted row as the only one, which the
                    // LIMIT 1 reads elsewhere depend on.
                    db.ExecuteQuery("DELETE FROM SETUP");
                    // Fixed values go in for a new user: PARENTVERIFIED '1', LASTMASTERSYNCTIME
                    // '0' and a three-day cutoff. HOMELAT holds the folder timestamp.
                    qry = "Insert into SETUP (PARENTID, PARENTNAME, USERNAME, PARENTVERIFIED, LASTSYNCTIME, INSTALLDATE, IMEI, EMAILADDRESS, AUTHKEY,  SERVERADDRESS, PORT,GCMID,LASTLOGINMILISECONDS,LASTMASTERSYNCTIME,CUSTOFFMILISECONDSWITHOUTLOGIN,HOMELAT) Values ('%%PARENTID%%','%%PARENTNAME%%', '%%USERNAME%%', '1', '%%LASTSYNCTIME%%', '%%INSTALLDATE%%', '%%IMEI%%', '%%EMAILADDRESS%%', '%%AUTHKEY%%', '%%SERVERADDRESS%%','%%PORT%%','%%GCMID%%','%%LASTLOGINMILISECONDS%%','0','259200000','%%HOMELAT%%')";
                } else {
                    // Has no WHERE clause, so it rewrites every SETUP row. Its placeholders are a
                    // subset of the insert's plus CLASSID, and a replace whose placeholder is
                    // absent from the chosen template changes nothing.
                    qry = "Update Setup SET LASTSYNCTIME='%%LASTSYNCTIME%%', PARENTNAME='%%PARENTNAME%%', EMAILADDRESS='%%EMAILADDRESS%%', AUTHKEY='%%AUTHKEY%%', CLASSID='%%CLASSID%%', SERVERADDRESS='%%SERVERADDRESS%%', PORT='%%PORT%%', LASTLOGINMILISECONDS='%%LASTLOGINMILISECONDS%%'";
                }

                JSONObject obj = PubFun.GetJsonObject(JsonUserProfile);
                // For a new user the DELETE above has already run, so returning here leaves SETUP
                // empty.
                if (obj == null) {
                    return false;
                }

                // USERID from the JSON feeds the PARENTID column. If a lookup yields null,
                // sqlEscape returns null and String.replace throws a NullPointerException, which
                // the catch turns into false.
                qry = qry.replace("%%PARENTID%%", sqlEscape(PubFun.GetJsonStr(obj, "USERID")));
                qry = qry.replace("%%PARENTNAME%%", sqlEscape(PubFun.GetJsonStr(obj, "NAME")));
                qry = qry.replace("%%USERNAME%%", sqlEscape(PubFun.GetJsonStr(obj, "USERNAME")));
                qry = qry.replace("%%LASTSYNCTIME%%", sqlEscape(PubFun.GetJsonStr(obj, "LASTSYNCTIME")));
                qry = qry.replace("%%INSTALLDATE%%", PubFun.GetCurrentDateTime());

                // IMEI and AuthKey are taken from the static fields rather than the JSON, so
                // InitializeAppSettings (which sets IMEI) and any key caching must happen before
                // this call.
                qry = qry.replace("%%IMEI%%", IMEI);
                qry = qry.replace("%%EMAILADDRESS%%", sqlEscape(PubFun.GetJsonStr(obj, "EMAILADDRESS")));

                qry = qry.replace("%%AUTHKEY%%", AuthKey);

                qry = qry.replace("%%SERVERADDRESS%%", sqlEscape(PubFun.GetJsonStr(obj, "SERVERADDRESS")));

                qry = qry.replace("%%PORT%%", sqlEscape(PubFun.GetJsonStr(obj, "PORT")));
                qry = qry.replace("%%CLASSID%%", sqlEscape(PubFun.GetJsonStr(obj, "CLASSID")));
                // Comes from AppSettings.folderTimeStamp, which stays "" until
                // InitializeAppSettings has loaded or created it.
                qry = qry.replace("%%HOMELAT%%", AppSettings.folderTimeStamp);

                /* FCM token is taken from shared preferences when not yet known */
                if (GcmID.length() < 10) {
                    // A GcmID shorter than 10 characters is replaced with the token stored in
                    // shared preferences, and a missing token becomes "".
                    String SharedFCMToken = getFCMTOKEN(AppSettings.AppContext);
                    if(SharedFCMToken != null){
                        GcmID =SharedFCMToken;
                    }
                    else{
                        GcmID = "";
                    }
                }
                // The GCMID placeholder appears only in the insert template, so an update leaves
                // the stored id unchanged.
                qry = qry.replace("%%GCMID%%", GcmID);
                // The current time is stored as the last login, so every profile save resets the
                // login clock.
                qry = qry.replace("%%LASTLOGINMILISECONDS%%", String.valueOf(System.currentTimeMillis()));

                db.ExecuteQuery(qry);
                // Reloading right after the write keeps the static fields in step with the row
                // that was just stored.
                GetProfileInfo(AppSettings.AppContext);
                return true;
            } catch (Exception e) {
                Logger.log("Error SaveSetupData " + e.toString(), true);
                return false;
            }

        }

    }

    /**
     * Per-table scheduling entry held in the upload, download and file sync lists: the table name,
     * the earliest time to check it next and how many checks have been tried.
     */
    static class CountSetting {
        public String TableName = "";
        public long NextCheckTime = 0;
        public int AttemptCheckCount = 0;

        public CountSetting(String tablename)
        {
            // The first check becomes due one second after the entry is created.
            NextCheckTime = System.currentTimeMillis() + 1000;
            AttemptCheckCount = 0;
            TableName = tablename;
        }
    }
    public static final class AppSettings {

        /**
         * Must be set before SetProfile runs or before InitializeAppSettings reaches its second
         * database call; CheckAppInitialized and InitializeAppSettings both assign it.
         */
        public static Context AppContext;

        /**
         * A Stack, so the most recently pushed command is popped first.
         */
        public static Stack<String> MasterServiceCommandStack = new Stack<String>();
        public static ArrayList<CountSetting> UploadSyncDataList = new ArrayList<CountSetting>();
        public static ArrayList<CountSetting> DownloadSyncDataList = new ArrayList<CountSetting>();
        public static ArrayList<CountSetting> FileSyncDataList = new ArrayList<CountSetting>();
        public static final int TotalThreads = 5;
        public static boolean MasterServiceSystemTableChecked = false;
        /**
         * InitializeAppSettings replaces this with an https address every time it runs, before its
         * early return.
         */
        public static String Domain_Ws_url = "http://schoolportal.example/webservice.asp";

        /**
         * InitializeAppSettings overwrites this with "VMSPARENT" before building any path, so the
         * folder and log names use that value.
         */
        public static String AppName = "VMSPRESCHOOL";
        public static String AppLogFileName = "Parent.txt";
        public static String AppPath = "";
        public static String AppExternalPath = "";
        public static String AppLogFilePath = "";
        public static String AppChildImagesPath = "";
        public static String AppProfilePath = "";
        public static String AppHtmlPath = "";
        public static String AppConfigPath = "";
        public static String AppTempPath = "";

        public static String AppVerNo = "39";

        /**
         * Reset and then appended to by createFolders; a message longer than one character makes
         * InitializeAppSettings return false.
         */
        public static String ErrorCreatingDefaultFolders = "";

        public static boolean isMasterServiceRunning = false;
        public static boolean SMSmessageSent = false;
        public static boolean SMSVerified = false;

        public static String SENDER_ID = "YOUR_FCM_SENDER_ID";
        /**
         * Loaded from the HOMELAT column of SETUP, or created by InitializeAppSettings when the
         * stored value has fewer than 5 characters.
         */
        public static String folderTimeStamp = "";
        public static boolean DownloadTags = true;

        public static boolean isSDCardMounted() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        /**
         * Returns true without looking at the storage state, unlike isSDCardMounted.
         */
        public static boolean ismediaMounted() {
            return true;
        }

        /**
         * Keeps an existing AppContext and adopts ctx only when none is set. The settings count as
         * initialised when both paths are non-empty, or when InitializeAppSettings succeeds. After
         * that, a profile already marked found and authenticated returns true without touching the
         * database; otherwise the result comes from GetProfileInfo. Any exception yields false.
         */
        public static boolean CheckAppInitialized(Context ctx) {
            try {
                if (AppContext == null) {
                    AppContext = ctx;
                }
                if (AppContext == null) {
                    return false;
                }
                // The || short-circuits, so InitializeAppSettings runs only while AppPath or
                // AppExternalPath is still empty.
                if ((PubFun.IsNull(AppPath).length() >= 1 && PubFun.IsNull(AppExternalPath).length() >= 1) || InitializeAppSettings(ctx)) {
                    if (Profile.ProfileFound && Profile.Authentication) {
                        return true;
                    } else {
                        return Profile.GetProfileInfo(ctx);
                    }
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }


        }

        /**
         * Runs in this order: name and context, then the folder timestamp from SETUP, then the
         * early return when paths already exist, and only then paths, IMEI and folders. The
         * database steps sit outside the try, so an exception there reaches the caller;
         * CheckAppInitialized catches it.
         */
        public static boolean InitializeAppSettings(Context cxt) {
            AppName = "VMSPARENT";
            AppContext = cxt;

            VMS3DB db = VMS3DB.getInstance(cxt);
            folderTimeStamp = db.GetColValue("SELECT HOMELAT FROM SETUP LIMIT 1");
            // The generated timestamp has spaces, colons and slashes removed. The UPDATE touches
            // only existing rows, so on an empty SETUP table nothing is stored until SetProfile
            // inserts a row carrying this value.
            if(folderTimeStamp.length()<5) {
                folderTimeStamp = PubFun.GetCurrentDateTime().replace(" ", "").replace(":", "").replace("/", "");
                boolean isupdated = VMS3DB.getInstance(AppSettings.AppContext).ExecuteQuery("UPDATE SETUP SET HOMELAT='" + folderTimeStamp + "'");
                if (isupdated) {
                    Logger.log("folder Timestamp updated", true);
                }
            }
            try
                    {
                Domain_Ws_url = "https://schoolportal.example/webservice.asp";
                //Check for AppPath
                if (AppPath.length() > 1) {
                    return true;
                }
                // getExternalFilesDir(null) may return null when shared storage is unavailable;
                // toString then throws, and the catch returns false.
                AppPath = AppContext.getFilesDir().getAbsolutePath() + "/" + AppName;
                AppExternalPath = cxt.getExternalFilesDir(null).toString() + "/" +AppName;
                // There is no separator between AppName and the log file name, so the log sits
                // beside the external app folder as VMSPARENTParent.txt.
                AppLogFilePath = AppContext.getExternalFilesDir(null).toString() + "/" + AppName + AppLogFileName;
                AppChildImagesPath = AppExternalPath + "/childimages";
                AppProfilePath = AppExternalPath + "/profile";
                AppConfigPath =  AppExternalPath + "/config";
                AppTempPath = AppExternalPath + "/VMSIMAGE";
                // The only subfolder placed under the internal AppPath; the others live under
                // AppExternalPath.
                AppHtmlPath = AppPath + "/TagOutFiles";



                // getIMEI calls Profile.GetProfileInfo, so this step also reloads the profile from
                // SETUP.
                Profile.IMEI = getIMEI(AppContext);
                //Check for folders
                createFolders();
                // createFolders reports failure only through this string.
                if (ErrorCreatingDefaultFolders.length() > 1) {
                    Log.d("InitializeAppSettings", ErrorCreatingDefaultFolders);
                    return false;
                }

                return true;
            }
            catch(Exception ex){
                Logger.log("error in InitializeAppsetting"+ex.toString(),true);
                return false;
            }

        }

        /**
         * Tries all seven directories without stopping at a failure and appends one message per
         * directory that could not be created, so the caller sees every failed path at once. Each
         * parent is listed before its subfolders: AppPath before AppHtmlPath, and AppExternalPath
         * before the four folders under it.
         */
        public static void createFolders() {
            try {
                ErrorCreatingDefaultFolders="";
                if (!PubFun.CreteDirectorIfNotExists(AppPath)) {
                    ErrorCreatingDefaultFolders += "[CreateFolder]:Failed Creating " + AppPath;
                }

                if (!PubFun.CreteDirectorIfNotExists(AppExternalPath)) {
                    ErrorCreatingDefaultFolders += "[CreateFolder]:Failed Creating " + AppExternalPath;
                }

                if (!PubFun.CreteDirectorIfNotExists(AppChildImagesPath)) {
                    ErrorCreatingDefaultFolders += "[CreateFolder]:Failed Creating " + AppChildImagesPath;
                }
                if (!PubFun.CreteDirectorIfNotExists(AppProfilePath)) {
                    ErrorCreatingDefaultFolders += "[CreateFolder]:Failed Creating " + AppProfilePath;
                }

                if (!PubFun.CreteDirectorIfNotExists(AppConfigPath)) {
                    ErrorCreatingDefaultFolders += "[CreateFolder]:Failed Creating " + AppConfigPath;
                }
                if (!PubFun.CreteDirectorIfNotExists(AppTempPath)) {
                    ErrorCreatingDefaultFolders += "[CreateFolder]:Failed Creating " + AppTempPath;
                }
                if (!PubFun.CreteDirectorIfNotExists(AppHtmlPath)) {
                    ErrorCreatingDefaultFolders += "[CreateFolder]:Failed Creating " + AppHtmlPath;
                }

            } catch (Exception ex) {
                ErrorCreatingDefaultFolders += "[Login]:[createFolder]:" + ex.toString();

            }
        }

    }


    /**
     * Copies in 1024-byte chunks until read returns -1 at end of file, and FileOutputStream
     * truncates any existing destination. Errors are only logged, so the caller gets no failure
     * signal.
     */
    public static void copyFile(File sourceFile, File destFile) {
        try {
            InputStream isr = new FileInputStream(sourceFile);
            OutputStream osr = new FileOutputStream(destFile);
            byte bf[] = new byte[1024];
            int len;
            while ((len = isr.read(bf)) > 0) {
                osr.write(bf, 0, len);
            }
            isr.close();
            osr.close();
        } catch (Exception ex) {
            Logger.log("[PubVar]:[copyFile]:" + ex.toString(), true);
        }
    }

    /**
     * Returns the length in bytes as text. A missing file and an empty file both give "0".
     */
    public static String getFileSize(String filenamewithpath) {
        String sz = "0";
        try {
            File file = new File(filenamewithpath);
            if (file.exists()) {
                sz = String.valueOf(file.length());
            }
        } catch (Exception ex) {
            Logger.logError("AttachFiles", "getFileSize", ex, true);
        }
        return sz;
    }

    /**
     * newfilename is a bare name placed in the old file's directory; for example, /a/b/x.jpg
     * renamed to y.jpg becomes /a/b/y.jpg.
     */
    public static void RenameFile(String ofilepathname, String newfilename) {
        try {
            File oldfile = new File(ofilepathname);
            File newfile = new File(oldfile.getParent() + "/" + newfilename);
            if (oldfile.exists()) {
                oldfile.renameTo(newfile);
            } else {
                Logger.log("File Does not exists :" + ofilepathname, true);
            }

        } catch (Exception ex) {
            Logger.log("Error in renaming file" + ex.toString(), true);
        }
    }


    /**
     * Reloads the profile first, then keeps the stored IMEI when it has at least 5 characters and
     * otherwise derives a new identifier with getUniqueID. Returns "" only if an exception is
     * thrown.
     */
    public static String getIMEI(Context ctx) {
        try {
            String IMEI;

            Profile.GetProfileInfo(ctx);
            if (Profile.IMEI.length() < 5) {
                IMEI = getUniqueID(ctx);
            } else {
                IMEI = Profile.IMEI;
            }
            return IMEI;
        } catch (Exception e) {
            Logger.log("[PubFun] $getIMEI$ :: error = " + e.toString(), true);
        }
        return "";
    }

    /**
     * Each fallback runs only while the current value is shorter than 5 characters: telephony
     * device id, then ANDROID_ID, then "subsID" plus the subscriber id, then a random UUID. A
     * SecurityException from the telephony calls, or a null ANDROID_ID reaching length(), ends in
     * the catch, which returns a fresh random UUID. A random value therefore differs on each call
     * unless it is saved to SETUP.
     */
    public static String getUniqueID(Context mContext) {
        try {
            String UniqueID = "";
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager.getDeviceId() != null)
                UniqueID = telephonyManager.getDeviceId();
            if (UniqueID.length() < 5) {
                UniqueID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (UniqueID.length() < 5) {
                // String concatenation turns a null subscriber id into "subsIDnull", so this step
                // always gives at least six characters.
                UniqueID = "subsID" + ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }

            if (UniqueID.length() < 5) {
                UniqueID = String.valueOf(UUID.randomUUID());
            }
            return UniqueID;

        } catch (Exception e) {
            Logger.log("Error getUniqeID" + e.toString(), true);
        }
        return String.valueOf(UUID.randomUUID());
    }

    /**
     * Reads the key "FcmToken" from the preferences file named by Profile.SharedPrefFCMToken. It
     * returns null when the key is absent and "NOt-Set" when an exception is thrown; SetProfile
     * treats only null as missing.
     */
    public static String getFCMTOKEN(Context ctx) {
        try{
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(Profile.SharedPrefFCMToken, Context.MODE_PRIVATE);
            String fcmToken = sharedPreferences.getString("FcmToken",null);
            return fcmToken;
        }
        catch (Exception ex) {
            Logger.log("error in getFCMTOKEN"+ex.toString(),true);
        }
        return "NOt-Set";
    }

    //get the image height and width
    public static String getHeightWidth(String imagefilepath) {
        int height = 0;
        int width = 0;

        try {
            String path = PubFun.getRealPathFromURI(imagefilepath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the header, so the dimensions are filled in without allocating pixel
            // memory; a failed decode sets both to -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            height = options.outHeight;
            width = options.outWidth;
        } catch (Exception ex) {
            Logger.log("Error in getHeightWidth" + ex.toString(), true);
        }

        // The result is height first, so an image 480 pixels tall and 640 wide gives "480,640"; an
        // exception before decoding leaves "0,0".
        String hw = String.valueOf(height) + "," + String.valueOf(width);
        return hw;
    }

    /**
     * Avoids repeating the manufacturer. For example, manufacturer acme with model Phone 2 gives
     * "Acme Phone 2", and model acme One gives "Acme One".
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception ex) {
            Logger.log("Error in getDiviceName" + ex.toString(), true);
        }
        return "";
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is; null or empty input gives
     * "".
     */
    public static String capitalize(String str) {
        try {
            if (str == null || str.length() == 0) {
                return "";
            }
            char first = str.charAt(0);
            if (Character.isUpperCase(first)) {
                return str;
            } else {
                return Character.toUpperCase(first) + str.substring(1);

            }
        } catch (Exception e) {
            Logger.log("Error in Capitalize" + e.toString(), true);
        }
        return "";
    }

    /**
     * Parses with the caller's pattern in the device's default time zone. A failure returns 0,
     * which cannot be told apart from the epoch itself.
     */
    public static long getDateInMillisecond(String sdate,String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date = sdf.parse(sdate);
            return date.getTime();
        } catch (Exception e) {
            Logger.log("Error in getDateInMillisecond" + e.toString(), true);
        }
        return 0;
    }

    /**
     * Uses the same pattern that getCurrentDate writes, so its output parses back to the same
     * second.
     */
    public static long getDateInMillisecond(String sdate) {
        try {
            // "M" is the month without padding and "HH" is the 24-hour clock.
            // Parsing uses the device's default time zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
            Date date = sdf.parse(sdate);
            return date.getTime();
        } catch (Exception e) {
            Logger.log("Error in getDateInMillisecond" + e.toString(), true);
        }
        return 0;
    }

    /**
     * Seconds are the finest unit kept, so milliseconds are lost on a round trip through
     * getDateInMillisecond.
     */
    public static String getCurrentDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
            Date date = new Date();
            String date1 = sdf.format(date);
            return date1;
        } catch (Exception e) {
            Logger.log("Error in getCurrentDate" + e.toString(), true);
        }
        return "";
    }

    /**
     * Uses the older per-type NetworkInfo query: Wi-Fi first, then mobile data, which is
     * null-checked.
     */
    public boolean checkNetworkStatus(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiNetwork.isConnected()) {
            return true;
        } else if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * True when the active network uses Wi-Fi, cellular, Ethernet or Bluetooth transport. This
     * checks only the link type, not whether data actually reaches the internet.
     */
    public static boolean isNetworkConnected(Context c) {

        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network nw = cm.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            if (actNw != null) {
                return actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);

            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.log("Error in isNotworkConnected" + e.toString(), true);
        }
        return false;

    }



    /**
     * Makes a real HTTP request to a public site and returns true only on a 200 response. On
     * Android it must run off the main thread. Only IOException is caught, so other exceptions
     * reach the caller.
     */
    public static boolean isInternetWorking() {
        boolean success = false;
        try {
            URL url = new URL("https://google.com");

            HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();

            // Bounds only the connection phase, at 10 seconds; no read timeout is set here.
            urlConnect.setConnectTimeout(10000);

            urlConnect.connect();
            success = (urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK);
            if (success) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        return success;
    }


    /**
     * PackageInfoCompat.getLongVersionCode gives the full long version code on every API level.
     * Returns "" when the package lookup fails.
     */
    public static String getVersionCode(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            long verCode = PackageInfoCompat.getLongVersionCode(pInfo);
            return  String.valueOf(verCode);
        } catch (Exception e) {
            Logger.log("Error" + e.toString(), true);
        }
        return "";
    }

}
