/*
 * Keeps the app's local master tables (tag names, app resources, sync settings, branches, icon
 * remove maps, dashboard icons, classes and children) in step with per-table time values sent by a
 * server. CallBackObj stores those server values in LastTimeValues. CheckSystemTables then
 * compares each table's local maximum against them in a fixed order, records tables that pass in
 * SystemCheckCompleted, and starts a background download for a table that falls behind. Each
 * StartThread method refuses to start while its previous thread is alive or began less than a
 * minute ago. Downloads go through one shared SyncData object with SQL templates holding %NAME%
 * placeholders, and resource rows are later applied as SQL or fetched as files whose callback
 * flags them done.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Usually reached through getInstance, but the constructor is public, so separate instances can
 * exist; they share the static context and throttle stamps but not the per-instance tables,
 * threads or guards.
 */
public class SyncMasterData {

    /**
     * Static, so every instance reads the context passed to the most recent constructor call; the
     * worker threads and callbacks use it to get the VMS3DB instance.
     */
    private static Context ContextObj;
    /**
     * Server value per table key, written by CallBackObj and read by CheckSystemTables and
     * CheckIfMasterTablesAreCreatedAndMasterDataIsImported. For TAGNAMES it is compared with the
     * highest Tagid; for the others, with the highest TimeValue. Until CallBackObj has stored a
     * key, get returns null; Long.valueOf then throws, and the caller's catch logs it.
     */
    Hashtable<String,String> LastTimeValues= new Hashtable<>();
    /**
     * Keys of tables already confirmed current; nothing in this class removes a key, so a
     * confirmed table is not queried again for the life of the instance.
     */
    Hashtable<String,String> SystemCheckCompleted= new Hashtable<>();
    /**
     * One SyncData shared by every download thread, built once in the constructor.
     */
    SyncData SyncDataObj=null;
    long MastLastTimeValueCheckStartTime =0;
    /**
     * Set at the end of every CallBackObj call, whether the response succeeded or not.
     */
    long MastLastTimeValueCheckEndTime=0;
    /**
     * Readable trace of the last check made, usually "label:local:server", for example
     * "BRANCH:120:150". CheckSystemTables resets it to empty on each call.
     */
    public String LastTempTimeValue= "";
    private static SyncMasterData MyInstance= null;

    /**
     * These static stamps hold the earliest time in milliseconds at which CheckSystemTables may
     * call the matching StartThread method again. Each call that starts one sets the stamp to now
     * plus 40 000 ms, so repeated checks within 40 seconds do not relaunch the same download.
     */
    static long AppTagNameLastTime=0;
    static long AppBranchSyncLastTime=0;
    static long AppIconremovemapSyncLastTime=0;

    static long AppResourcesDownloadLastTime=0;

    static long AppChildSyncLastTime=0;
    static long AppGroupMasterSyncLastTime=0;
    static long AppClassDivSyncLastTime=0;
    static long AppDashBoardSyncLastTime=0;
    static long AppResourcesLastTime=0;
    static long AppSyncMasterLastTime=0;

    /**
     * When CreateNew is 0, no instance is created and null is returned if none exists yet; any
     * other value creates the instance on the first call. The context only matters on that
     * creating call.
     */
    public static SyncMasterData getInstance(Context context, int CreateNew){
        if(CreateNew!=0) {
            if (MyInstance == null) {
                MyInstance = new SyncMasterData(context);
            }
        }
        return  MyInstance;
    }

    /**
     * Creates the instance on the first call only; later calls ignore context and return the same
     * object.
     */
    public static SyncMasterData getInstance(Context context){
        if (MyInstance==null){
            MyInstance= new SyncMasterData(context);
        }
        return  MyInstance;
    }

    public SyncMasterData(Context context) {
        // Replaces the static context for every instance before SyncData is built from it.
        ContextObj = context;
        SyncDataObj= new SyncData(ContextObj);
    }

    // Returns the default value for unresolved placeholders and "0" for empty values
    public String returnZeroIfNull(String InputVal,String DefaultVal)
    { try {
        // Text containing "%" (a placeholder that was never filled in, such as "%TVALUE%") or
        // lowercase "val" is replaced with DefaultVal. The contains check is case-sensitive, so
        // "VAL" alone does not match.
        if(InputVal.contains("val") || InputVal.contains("%")){
            InputVal=DefaultVal;
        }else{
            // An empty local value becomes "0", so a table with no rows compares as zero against
            // the server value.
            if (InputVal.length() <= 0 || InputVal == "") {
                InputVal = "0";
            }
        }
    } catch (Exception e) {
        Logger.log("error" + e.toString(), true);
        // A null InputVal throws in contains and also ends as "0". A null DefaultVal is returned
        // as null when the placeholder branch is taken.
        InputVal = "0";
    }
        return InputVal;
    }
    /**
     * Returns true only if no check in this call failed; each failing table sets result to false.
     * The two checks for tag names and resources always run unless already confirmed, and every
     * later block is skipped once result is false, so at most one download starts after them. Any
     * exception is logged and the value of result at that moment is returned.
     */
    public boolean CheckSystemTables(){
        boolean result=true;
        try {
            VMS3DB db = VMS3DB.getInstance(ContextObj);
            String Sql="";

            LastTempTimeValue="";
                // An empty branch means the table was confirmed in an earlier call and is not
                // queried again.
                if (SystemCheckCompleted.containsKey("TAGNAMES")) {

                }else {
                    // Tag names use the highest Tagid, not a time value, and are compared as text
                    // with equalsIgnoreCase without going through returnZeroIfNull. A local "120"
                    // against a server "121" fails and starts a download.
                    Sql = "SELECT max(Tagid) cnt FROM tagnames";
                     Sql=db.GetColValue(Sql);
                    LastTempTimeValue="pages:"+Sql+":" + LastTimeValues.get("TAGNAMES");
                    if(Sql.equalsIgnoreCase(LastTimeValues.get("TAGNAMES"))){
                        SystemCheckCompleted.put("TAGNAMES","1");
                    }else{
                        result=false;
                        // Throttle example: at now = 1 000 000 ms the stamp becomes 1 040 000, so
                        // calls before then skip StartThreadTagDownload even if tags still differ.
                        if(AppTagNameLastTime < System.currentTimeMillis()) {
                            AppTagNameLastTime = System.currentTimeMillis() + 40 * 1000;
                            // ForceStart is false here, so the thread method's own alive and
                            // one-minute checks still apply on top of the 40-second stamp.
                            StartThreadTagDownload(false);
                        }
                    }
                }

                if (SystemCheckCompleted.containsKey("APPRESOURCES")) {

                }else {
                    // Multiplying by 1 makes SQLite compare TimeValue as a number, so "10" ranks
                    // above "9" even when stored as text.
                    Sql = "SELECT max(TimeValue*1) cnt FROM appresources";
                    Sql = db.GetColValue(Sql);
                    // A local value that contains a placeholder takes the server value, which
                    // makes the next comparison pass. An empty value becomes "0".
                    Sql=returnZeroIfNull(Sql,LastTimeValues.get("APPRESOURCES"));
                    LastTempTimeValue="Resources:"+Sql+":" + LastTimeValues.get("APPRESOURCES");
                    // Passes when the local maximum is at or above the server's. For example,
                    // local 1500 against server 1400 passes, and local 1300 fails and triggers
                    // StartThreadAppResource.
                    if(Long.valueOf(Sql)>=Long.valueOf(LastTimeValues.get("APPRESOURCES"))){
                        SystemCheckCompleted.put("APPRESOURCES","1");
                    }else{
                        result=false;
                        if(AppResourcesLastTime < System.currentTimeMillis()) {
                            AppResourcesLastTime = System.currentTimeMillis() + 40 * 1000;
                            StartThreadAppResource();
                        }
                    }
                }

                // Runs only after both earlier checks passed in this call. This checks whether the
                // downloaded resource rows have also been applied, not only stored.
                if (SystemCheckCompleted.containsKey("APPRESOURCESSYNC") || result==false) {

                }else {
                    // Counts resource rows still marked syncflag 0, meaning
                    // StartThreadResourceDownloadSync has not yet applied them or their file
                    // download has not reported back.
                    String SyncCount = db.GetColValue("SELECT count(1) as cnt FROM appresources where syncflag=0");
                    SyncCount=returnZeroIfNull(SyncCount,Sql);
                    LastTempTimeValue="SyncResources: " + SyncCount;

                    // Done only when the count is zero or less. Any pending row keeps result false
                    // and restarts the apply thread, subject to the 40-second stamp.
                    if(PubFun.IsNumeric(SyncCount,0)<=0){
                        SystemCheckCompleted.put("APPRESOURCESSYNC","1");
                    }else{
                        result=false;
                        if(AppResourcesDownloadLastTime < System.currentTimeMillis()) {
                            AppResourcesDownloadLastTime = System.currentTimeMillis() + 40 * 1000;
                            StartThreadResourceDownloadSync();
                        }
                    }
                }

                if (SystemCheckCompleted.containsKey("APPMASTERSYNC") || result==false) {

                }else {
                    Sql = "SELECT max(TimeValue) cnt FROM APPMASTERSYNC";
                    Sql = db.GetColValue(Sql);
                    Sql=returnZeroIfNull(Sql,LastTimeValues.get("APPMASTERSYNC"));
                    LastTempTimeValue="APPMASTERSYNC:"+Sql+":" + LastTimeValues.get("APPMASTERSYNC");
                    // Same rule as resources: the local maximum TimeValue of the sync settings
                    // table must reach the server value. Without *1, SQLite compares stored text
                    // values as text.
                    if(Long.valueOf(Sql)>=Long.valueOf(LastTimeValues.get("APPMASTERSYNC"))){
                        SystemCheckCompleted.put("APPMASTERSYNC","1");
                    }else{
                        result=false;
                        if(AppSyncMasterLastTime < System.currentTimeMillis()) {
                            AppSyncMasterLastTime = System.currentTimeMillis() + 40 * 1000;
                            StartThreadAppMasterSync();
                        }
                    }
                }

                if (SystemCheckCompleted.containsKey("BRANCH") || result==false) {

                }else {
                    Sql = "SELECT max(TimeValue) cnt FROM branch";
                    Sql = db.GetColValue(Sql);
                  Sql=returnZeroIfNull(Sql,LastTimeValues.get("BRANCH"));
                    LastTempTimeValue="BRANCH:"+Sql+":" + LastTimeValues.get("BRANCH");
                    // Branch passes when the local maximum TimeValue is at or above the server's;
                    // otherwise the branch download starts.
                    if(Long.valueOf(Sql)>=Long.valueOf(LastTimeValues.get("BRANCH"))){
                        SystemCheckCompleted.put("BRANCH","1");
                    }else{
                        result=false;
                        if(AppBranchSyncLastTime < System.currentTimeMillis()) {
                            AppBranchSyncLastTime = System.currentTimeMillis() + 40 * 1000;
                            StartThreadBranchDownload();
                        }
                    }
                }

                if (SystemCheckCompleted.containsKey("ICONREMOVEMAP") || result==false) {

                }else {
                    Sql = "SELECT max(TimeValue) cnt FROM ICONREMOVEMAP ";
                    Sql = db.GetColValue(Sql);
                   Sql=returnZeroIfNull(Sql,LastTimeValues.get("ICONREMOVEMAP"));
                    LastTempTimeValue="Licences:"+Sql+":" + LastTimeValues.get("ICONREMOVEMAP");
                    if(Long.valueOf(Sql)<= Long.valueOf(LastTimeValues.get("ICONREMOVEMAP"))){
                        SystemCheckCompleted.put("ICONREMOVEMAP","1");
                    }else{
                        result=false;
                        if(AppIconremovemapSyncLastTime < System.currentTimeMillis()) {
                            AppIconremovemapSyncLastTime = System.currentTimeMillis() + 40 * 1000;
                            StartThreadAppIconRemoveMapDownload();
                        }
                    }
                }

                if (SystemCheckCompleted.containsKey("DASHBOARDICONS") || result==false) {

                }else {
                    Sql = "SELECT max(TimeValue) cnt FROM DASHBOARDICONS ";
                    Sql = db.GetColValue(Sql);
                    Sql=returnZeroIfNull(Sql,LastTimeValues.get("DASHBOARDICONS"));
                    LastTempTimeValue="Icons:"+Sql+":" + LastTimeValues.get("DASHBOARDICONS");
                    // Dashboard icons follow the same at-or-above rule.
                    if(Long.valueOf(Sql)>=Long.valueOf(LastTimeValues.get("DASHBOARDICONS"))){
                        SystemCheckCompleted.put("DASHBOARDICONS","1");
                    }else{
                        result=false;
                        if(AppDashBoardSyncLastTime < System.currentTimeMillis()) {
                            AppDashBoardSyncLastTime = System.currentTimeMillis() + 40 * 1000;
                            StartThreadDashBoardIconDownload();
                        }
                    }
                }

                if (SystemCheckCompleted.containsKey("CLASS") || result==false) {

                }else {
                    Sql = "SELECT max(TimeValue) cnt FROM Class";
                    Sql = db.GetColValue(Sql);
                    Sql=returnZeroIfNull(Sql,LastTimeValues.get("CLASS"));
                    LastTempTimeValue="CLASS:"+Sql+":" + LastTimeValues.get("CLASS");
                    // Classes follow the same rule; a failure here starts the class download
                    // through its own throttle stamp.
                    if(Long.valueOf(Sql)>=Long.valueOf(LastTimeValues.get("CLASS"))){
                        SystemCheckCompleted.put("CLASS","1");
                    }else{
                        result=false;
                        if(AppClassDivSyncLastTime < System.currentTimeMillis()) {
                            AppClassDivSyncLastTime = System.currentTimeMillis() + 40 * 1000;
                            StartThreadClassDivDownload();
                        }
                    }
                }

                if (SystemCheckCompleted.containsKey("CHILDLIST") || result==false) {

                } else {
                    Sql = "SELECT max(TimeValue) cnt FROM CHILDLIST";
                    Sql = db.GetColValue(Sql);
                    Sql=returnZeroIfNull(Sql,LastTimeValues.get("CHILDLIST"));
                    LastTempTimeValue="CHILD:"+Sql+":" + LastTimeValues.get("CHILDLIST");

                    // Children are checked last, so they are only reached when every earlier table
                    // has passed.
                    if(Long.valueOf(Sql)>=Long.valueOf(LastTimeValues.get("CHILDLIST"))){
                        SystemCheckCompleted.put("CHILDLIST","1");
                    }else{
                        result=false;
                        if(AppChildSyncLastTime < System.currentTimeMillis()) {
                            AppChildSyncLastTime = System.currentTimeMillis() + 40 * 1000;
                            // A failing child list restarts both the class and child downloads
                            // under the child stamp. The class thread still applies its own alive
                            // and one-minute checks, so it may not actually start.
                            StartThreadClassDivDownload();
                            StartThreadChildListDownload();
                        }
                    }

                }

        }catch (Exception ex){
            Logger.log("error in startmaintask" + ex.toString(), true);
        }
        return result;
    }


    /**
     * The last thread started for branches, kept so the next call can check its state; StarTime is
     * written inside the thread when it starts running.
     */
    Thread Thread_BranchDownload=null;
    long Thread_BranchDownloadStarTime =0;
    /**
     * Refuses to start while the previous thread is still running, or when that thread began less
     * than 60 s ago. Example: a thread started at t = 0 and finished at t = 20 s; a call at t = 45
     * s returns without doing anything, while one at t = 61 s starts a new thread.
     */
    public void StartThreadBranchDownload(){
            boolean Startnew=true;
            if (Thread_BranchDownload!=null) {
                Thread.State state= Thread_BranchDownload.getState();
                if (state != Thread.State.TERMINATED || Thread_BranchDownload.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_BranchDownloadStarTime+ (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            // A new Thread object is built each time because a finished Java thread cannot be
            // started again.
            Thread_BranchDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The stamp is taken when the thread begins running, not when this method
                        // is called, so the one-minute window counts from the actual start.
                        Thread_BranchDownloadStarTime=System.currentTimeMillis();
                        // Arguments are the table, the web service name, an insert template, an
                        // update template, the key column, SQL returning the local maximum
                        // TimeValue, and a table tag. In the update, each local image path is kept
                        // when its web path is unchanged or the new path is shorter than 10
                        // characters; otherwise the local path is cleared.
                        SyncDataObj.DownLoadDataFromServer("BRANCH", "ws_parent_branch_download",
                                "Insert Into BRANCH(BRANCHID, BRANCHNAME, BRANCHHEAD, BRANCHICONWEBPATH,  BRANCHBANNERWEBPATH, BRANCHBGCOLOR, BRANCHTITLECOLOR, TIMEVALUE,BRANCHEMAIL) " +           "Values ('%BRANCHID%', '%BRANCHNAME%', '%BRANCHHEAD%', '%BRANCHICONWEBPATH%', '%BRANCHBANNERWEBPATH%', '%BRANCHBGCOLOR%',"+
                                " '%BRANCHTITLECOLOR%','%TVALUE%','%BRANCHEMAIL%')",
                                "Update BRANCH SET BRANCHNAME='%BRANCHNAME%', BRANCHHEAD = '%BRANCHHEAD%',  BRANCHICONWEBPATH='%BRANCHICONWEBPATH%', BRANCHICONLOCALPATH= (CASE WHEN BRANCHICONWEBPATH='%BRANCHICONWEBPATH%' OR LENGTH('%BRANCHICONWEBPATH%')<10 THEN BRANCHICONLOCALPATH ELSE '' END), BRANCHBANNERWEBPATH='%BRANCHBANNERWEBPATH%', BRANCHBANNERLOCALPATH= (CASE WHEN BRANCHBANNERWEBPATH='%BRANCHBANNERWEBPATH%' OR LENGTH('%BRANCHBANNERWEBPATH%')<10 THEN BRANCHBANNERLOCALPATH ELSE '' END), BRANCHBGCOLOR = '%BRANCHBGCOLOR%', BRANCHTITLECOLOR = '%BRANCHTITLECOLOR%',TIMEVALUE='%TVALUE%',BRANCHEMAIL= '%BRANCHEMAIL%' Where BranchID = '%BRANCHID%'",
                                "BRANCHID", "select max(TimeValue) as ID from Branch", "BRANCH");
                    }catch (Exception ex){
                        Logger.log("error in thread StartThreadBranchDownload " + ex.toString(),true);
                    }

                }

            });
            // Naming the thread makes it identifiable in logs and thread dumps.
            Thread_BranchDownload.setName("Thread_Branch");
            Thread_BranchDownload.start();
    }

    Thread Thread_AppIconRemoveMapDownload=null;
    long Thread_AppIconRemoveMapDownloadStarTime =0;
    /**
     * Same guard pattern as the branch download, using its own thread field and start stamp.
     */
    public void StartThreadAppIconRemoveMapDownload(){
            boolean Startnew=true;
            if (Thread_AppIconRemoveMapDownload!=null) {
                Thread.State state= Thread_AppIconRemoveMapDownload.getState();
                if (state != Thread.State.TERMINATED || Thread_AppIconRemoveMapDownload.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_AppIconRemoveMapDownloadStarTime+ (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            Thread_AppIconRemoveMapDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread_AppIconRemoveMapDownloadStarTime=System.currentTimeMillis();
                        // The insert stores %TVALUE% in TIMEVALUE, which is the column that
                        // CheckSystemTables and the exact-match check read back as this table's
                        // maximum.
                        SyncDataObj.DownLoadDataFromServer("ICONREMOVEMAP", "WS_PARENT_LICENSEREMOVEMAP_DOWNLOAD",
                                "INSERT INTO ICONREMOVEMAP (ICONREMOVEMAPID, ICONID , COMPANYID ,BRANCHID ,LICENSENAME  ,TIMEVALUE) " +
                                        "VALUES ('%ICONREMOVEID%', '%ICONID%', '%COMPANYID%', '%BRANCHID%', '%LICENSENAME%', '%TVALUE%')",
                                "UPDATE ICONREMOVEMAP SET ICONID='%ICONID%' , COMPANYID='%COMPANYID%' ,BRANCHID='%BRANCHID%' ,LICENSENAME='%LICENSENAME%'  ,TIMEVALUE='%TVALUE%' where ICONREMOVEMAPID='%ICONREMOVEID%' ",
                                "ICONREMOVEMAPID", "select max(TimeValue) as ID from ICONREMOVEMAP", "ICONREMOVEMAPID");

                    }catch (Exception ex){
                        Logger.log("error in thread StartThreadBranchDownload " + ex.toString(),true);
                    }

                }

            });
            Thread_AppIconRemoveMapDownload.setName("Thread_AppIconRemove");
            Thread_AppIconRemoveMapDownload.start();
    }

    Thread Thread_ChildListDownload=null;
    long Thread_ChildListDownloadStarTime =0;
    /**
     * Same guard as the other downloads. CheckSystemTables calls this together with
     * StartThreadClassDivDownload when the child list falls behind.
     */
    public void StartThreadChildListDownload(){
            boolean Startnew=true;
            if (Thread_ChildListDownload!=null) {
                Thread.State state= Thread_ChildListDownload.getState();
                if (state != Thread.State.TERMINATED || Thread_ChildListDownload.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_ChildListDownloadStarTime+ (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            Thread_ChildListDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread_ChildListDownloadStarTime=System.currentTimeMillis();
                        // New children are inserted with IMAGESYNCFLAG, SYNCFLAG and NEWFLAG set
                        // to '1' and EDITFLAG set to '0'. The update sets the same flags and
                        // clears IMAGELOCALPATH when IMAGEWEBPATH changes.
                        SyncDataObj.DownLoadDataFromServer("CHILDLIST", "ws_parent_getchildlist",
                                "INSERT INTO CHILDLIST (CHILDID, FEES, CHILDNAME, STD, DIV, BIRTHDATE, PARENT1NAME,  PARENT2NAME, PARENT1NUMBER, PARENT2NUMBER," +
                                        "IMAGEWEBPATH, EMAILADDRESS,ADDRESS, BRANCHID, IMAGESYNCFLAG, CLASSID, SYNCFLAG, EDITFLAG,NEWFLAG,TIMEVALUE) VALUES " +
                                        "('%CHILDID%','%FEES%','%CHILDNAME%','%STD%','%DIV%','%BIRTHDATE%','%PARENT1NAME%', '%PARENT2NAME%','%PARENT1NO%','%PARENT2NO%'," +
                                        "'%IMAGEWEBPATH%', '%EMAILADDRESS%','%ADDRESS%','%BRANCHID%','1', '%CLASSID%', '1', '0','1','%TVALUE%')",
                                "Update CHILDLIST Set  FEES = '%FEES%' , CHILDNAME = '%CHILDNAME%', STD = '%STD%', DIV = '%DIV%', BIRTHDATE = '%BIRTHDATE%', PARENT1NAME = '%PARENT1NAME%',  PARENT2NAME = '%PARENT2NAME%', PARENT1NUMBER = '%PARENT1NO%', PARENT2NUMBER = '%PARENT2NO%' , "+
                                        " IMAGEWEBPATH = '%IMAGEWEBPATH%', IMAGELOCALPATH = (CASE WHEN IMAGEWEBPATH='%IMAGEWEBPATH%' THEN" +
                                        " IMAGELOCALPATH ELSE '' END), "+
                                        "  EMAILADDRESS = '%EMAILADDRESS%', ADDRESS = '%ADDRESS%', BRANCHID = '%BRANCHID%',"+
                                        "  CLASSID = '%CLASSID%', NEWFLAG='1', SYNCFLAG='1', EDITFLAG='0', IMAGESYNCFLAG='1', TIMEVALUE='%TVALUE%' " +
                                        " Where Childid = '%Childid%'", "CHILDID", "select max(TimeValue) as ID from ChildList", "CHILDLIST");
                    }catch (Exception ex){
                        Logger.log("error in thread StartThreadChildList " + ex.toString(),true);
                    }

                }

            });
            Thread_ChildListDownload.setName("Thread_ChildList");
            Thread_ChildListDownload.start();
    }

    Thread Thread_GroupMasterDownload=null;
    long Thread_GroupMasterStarTime =0;
    /**
     * Same guard as the other downloads, with its own thread field and start stamp.
     */
    public void StartThreadGroupMasterDownload(){
            boolean Startnew=true;
            if (Thread_GroupMasterDownload!=null) {
                Thread.State state= Thread_GroupMasterDownload.getState();
                if (state != Thread.State.TERMINATED || Thread_GroupMasterDownload.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_GroupMasterStarTime + (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            Thread_GroupMasterDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread_GroupMasterStarTime=System.currentTimeMillis();
                        // Passes empty insert and update templates, and takes its key value from
                        // the GroupMaster table's maximum TimeValue.
                        SyncDataObj.DownLoadDataFromServer("CHILDLIST", "Ws_teacher_getchildlist",
                                "","",
                                "CHILDID", "select max(TimeValue) as ID from GroupMaster", "CHILDLIST");
                    }catch (Exception ex){
                        Logger.log("error in thread StartThreadChildList " + ex.toString(),true);
                    }

                }

            });
            Thread_GroupMasterDownload.setName("Thread_ChildList");
            Thread_GroupMasterDownload.start();
    }

    Thread Thread_ClassDivDownload=null;
    long Thread_ClassDivStarTime =0;
    /**
     * Same guard pattern; the class data has no update template, so rows are written through the
     * insert template only.
     */
    public void StartThreadClassDivDownload(){
            boolean Startnew=true;
            if (Thread_ClassDivDownload!=null) {
                Thread.State state= Thread_ClassDivDownload.getState();
                if (state != Thread.State.TERMINATED || Thread_ClassDivDownload.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_ClassDivStarTime + (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            Thread_ClassDivDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread_ClassDivStarTime=System.currentTimeMillis();
                       // The insert template holds a delete for the class and division followed by
                       // an insert, joined by "##", the separator that
                       // StartThreadResourceDownloadSync passes to ExecuteMultipleQuery. The
                       // update template and key column are empty.
                       SyncDataObj.DownLoadDataFromServer("CLASS", "ws_parent_class_download",
                                "delete from class where classid='%classid%' and divid='%divid%'##"+
                                        " INSERT INTO CLASS (CLASSID, CLASSNAME,DIVID,DIVNAME,TIMEVALUE)"+
                                        " VALUES ('%CLASSID%','%CLASSNAME%','%DIVID%','%DIVNAME%','%TVALUE%') ",
                               "", "", " select max(TimeValue) as ID from CLASS ", "CLASS");
                    }catch (Exception ex){
                Logger.log("error in thread StartThreadClassDiv " + ex.toString(), true);
            }
                }
                    });
                    Thread_ClassDivDownload.setName("Thread_ClassDiv");
                    Thread_ClassDivDownload.start();
    }

    Thread Thread_DashBoardIconDownload=null;
    long Thread_DashBoardIconStarTime =0;
    /**
     * Same guard pattern as the other downloads.
     */
    public void StartThreadDashBoardIconDownload(){
            boolean Startnew=true;
            if (Thread_DashBoardIconDownload!=null) {
                Thread.State state= Thread_DashBoardIconDownload.getState();
                if (state != Thread.State.TERMINATED || Thread_DashBoardIconDownload.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_DashBoardIconStarTime + (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            Thread_DashBoardIconDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread_DashBoardIconStarTime=System.currentTimeMillis();
                        // Icon images travel as base64 columns as well as a web path. The update
                        // clears IMAGELOCALPATH only when IMAGEWEBPATH changes, so an unchanged
                        // icon keeps its local file.
                        SyncDataObj.DownLoadDataFromServer("DASHBOARDICONS", "ws_parent_dashboard_download",
                                "INSERT INTO DASHBOARDICONS(ICONID, ICONNAME, ICONBASE64SRC, ICONBASE64BG, IMAGEWEBPATH, BRANCHID, CHILDID, COMPANYID, PAGELINKTEACHER," +
                                        "TIMEVALUE, ICONCOLOR, ICONWHITEIMAGE ) " +
                                        "VALUES ('%ICONID%', '%ICONNAME%', '%ICONBASE64SRC%', '%ICONBASE64BG%', '%IMAGEWEBPATH%', '%BRANCHID%', '%CHILDID%', '%COMPANYID%', '%PAGELINKTEACHER%'," +
                                        "'%TVALUE%','%ICONCOLOR%', '%ICONWHITEIMAGE%')",
                               "UPDATE DASHBOARDICONS SET  ICONNAME = '%ICONNAME%', ICONBASE64SRC= '%ICONBASE64SRC%', ICONBASE64BG= '%ICONBASE64BG%'," +
                                       " IMAGEWEBPATH='%IMAGEWEBPATH%', IMAGELOCALPATH = (CASE WHEN IMAGEWEBPATH='%IMAGEWEBPATH%' THEN " +
                                       "IMAGELOCALPATH ELSE '' END), BRANCHID = '%BRANCHID%', CHILDID = '%CHILDID%', COMPANYID = '%COMPANYID%', PAGELINKTEACHER= '%PAGELINKTEACHER%'," +
                                       " TIMEVALUE='%TVALUE%', ICONCOLOR= '%ICONCOLOR%', ICONWHITEIMAGE= '%ICONWHITEIMAGE%' " +
                                       "WHERE ICONID = '%ICONID%'",
                               "ICONID", "select max(TimeValue) as ID from DASHBOARDICONS", "DASHBOARDICONS");
                    }catch (Exception ex){
                        Logger.log("error in thread StartThreadDashBoardIcon " + ex.toString(),true);
                    }

                }

            });
            Thread_DashBoardIconDownload.setName("Thread_DashBoardIcons");
            Thread_DashBoardIconDownload.start();
    }

    Thread Thread_ResourcesDownload=null;
    long Thread_ResourceDownloadStarTime =0;
    /**
     * Same guard pattern; this downloads resource rows, and a separate thread later applies them.
     */
    public void StartThreadAppResource(){
            boolean Startnew=true;
            if (Thread_ResourcesDownload!=null) {
                Thread.State state= Thread_ResourcesDownload.getState();
                if (state != Thread.State.TERMINATED || Thread_ResourcesDownload.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_ResourceDownloadStarTime + (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            Thread_ResourcesDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread_ResourceDownloadStarTime=System.currentTimeMillis();
                        // Both the insert and the update set SyncFlag to '0', so every new or
                        // changed resource is picked up again by StartThreadResourceDownloadSync.
                        // The key query uses TimeValue*1, matching the numeric comparison in
                        // CheckSystemTables.
                        SyncDataObj.DownLoadDataFromServer("AppResources", "ws_parent_appresources_download",
                                "Insert Into AppResources (UniqueID, AppType, ResourceType, ResourceName, Resource, Description, TimeValue, EntryDate, SyncFlag) " +
                                         " values ('%UniqueID%', '%AppType%', '%ResourceType%', '%ResourceName%', '%Resource%', '%Description%', '%TimeValue%', '%EntryDate%', '0')",
                                "Update AppResources set UniqueID='%UniqueID%', AppType='%AppType%', ResourceType='%ResourceType%', ResourceName='%ResourceName%', Resource ='%Resource%', " +
                                        "Description='%Description%', TimeValue='%TimeValue%', EntryDate='%EntryDate%', SyncFlag='0' where UniqueID='%Uniqueid%' ",
                                "Uniqueid", "select max(TimeValue*1) as ID from AppResources", "AppResources");

                    }catch (Exception ex){
                        Logger.log("error in startmaintask" + ex.toString(),true);
                    }
                }
            });
            Thread_ResourcesDownload.setName("Thread_Resources");
            Thread_ResourcesDownload.start();
    }

    Thread Thread_ResourceDownloadSync=null;
    long Thread_ResourceDownloadSyncStarTime =0;
    /**
     * Applies every resource row still at Syncflag '0', under the same alive and one-minute guard
     * as the downloads.
     */
    public void StartThreadResourceDownloadSync(){
            boolean Startnew=true;
            if (Thread_ResourceDownloadSync!=null) {
                Thread.State state= Thread_ResourceDownloadSync.getState();
                if (state != Thread.State.TERMINATED || Thread_ResourceDownloadSync.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_ResourceDownloadSyncStarTime + (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            Thread_ResourceDownloadSync = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        VMS3DB db = VMS3DB.getInstance(ContextObj);
                        Thread_ResourceDownloadSyncStarTime=System.currentTimeMillis();
                        Cursor cr= db.FireQuery("select UniqueID, AppType, ResourceType, ResourceName, Resource from AppResources where Syncflag='0'");
                        while(cr != null){
                            // GetRowData returns the current row with uppercase keys, which is why
                            // the lookups below use RESOURCETYPE, RESOURCE and UNIQUEID.
                            Hashtable<String, String> DataRow= db.GetRowData(cr);
                            // "DB" resources hold SQL statements separated by "##". The row is
                            // flagged '1' only when ExecuteMultipleQuery reports success, so a
                            // failed row stays at '0' and is retried on the next run.
                            if(DataRow.get("RESOURCETYPE").equalsIgnoreCase("DB")) {
                                if(db.ExecuteMultipleQuery(DataRow.get("RESOURCE"),"##")) {
                                    db.ExecuteQuery("Update AppResources set SyncFlag='1' where UniqueId = '" +                                             DataRow.get("UNIQUEID") + "'");
                                }else{
                                    Logger.Console("EXECUTION FAILED:" + DataRow.get("RESOURCE"));
                                }

                            }else{
                                // Any other type is treated as a file whose URL is in RESOURCE.
                                // The flag update travels as the QUERY parameter and is run by
                                // FileDownloadCallBackObj after the download, not here.
                                Map<String,String> param1= new HashMap<String, String>();
                                param1.put("QUERY", "update AppResources set SyncFlag=1 where Uniqueid='" + DataRow.get("UNIQUEID") + "'");
                                String Url=DataRow.get("RESOURCE");
                                VolleyWebService.getInstance().ImageWebService(Url,param1,PubVar.AppSettings.AppHtmlPath, ContextObj, FileDownloadCallBackObj);
                            }
                            // Stops after the last row; otherwise the loop keeps reading the next
                            // row from the cursor.
                            if(cr.moveToNext() ==false){
                                break;
                            }
                        }
                        if(cr!=null){
                            cr.close();
                        }
                    }catch (Exception ex){
                        Logger.log("error in startmaintask" + ex.toString(),true);
                    }
                }
            });
            Thread_ResourceDownloadSync.setName("Thread_TagResourceDownloadSync");
            Thread_ResourceDownloadSync.start();
    }
    /**
     * Walks resources whose type starts with CONTENT and looks for each one's file in AppHtmlPath.
     * The file name is the text after the last "/", lowercased, so "docs/Page.HTML" is looked up
     * as "page.html". For each missing file longer than three characters, it runs an update that
     * sets that row's syncflag to '1'.
     */
    private  void chekAndReDownloadFile() {
        try {

            VMS3DB db = VMS3DB.getInstance(ContextObj);
            Cursor cr = db.FireQuery("select Uniqueid, Resource from Appresources where resourcetype like 'CONTENT%'");
            if (cr != null && cr.getCount() > 0) {
                do {
                    if(cr==null) return;
                    String resourceFileName = PubFun.isNULL(cr, "Resource", "");
                    String uniqueID = PubFun.isNULL(cr, "UNIQUEID", "");
                    if (resourceFileName.length() > 10 || resourceFileName != "") {
                        String fileName = resourceFileName.substring(resourceFileName.lastIndexOf("/") + 1);
                        File ResorceFile = new File(PubVar.AppSettings.AppHtmlPath + "/" + fileName.toLowerCase());
                        if (!ResorceFile.exists() && fileName.length()>3) {
                            String exquery = "Update appresources set syncflag ='1' where Uniqueid='" + uniqueID + "'";
                            db.FireQuery(exquery);
                        }
                    }

                } while (cr.moveToNext());
                cr.close();
            }
        } catch (Exception ex) {
            Logger.log("error in chekAndDownloadFile" + ex.toString(), true);
        }
    }


    Thread Thread_TagDownload=null;
    long Thread_TagDownloadStarTime =0;
    /**
     * With ForceStart true, both the alive check and the one-minute check are skipped, so a new
     * thread can start while the previous one is still running. The field then refers only to the
     * newest thread.
     */
    public void StartThreadTagDownload(final boolean ForceStart){
            boolean Startnew=true;
            if (Thread_TagDownload!=null) {
                Thread.State state= Thread_TagDownload.getState();
                if (state != Thread.State.TERMINATED || Thread_TagDownload.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_TagDownloadStarTime + (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false &&  ForceStart != true){
                return;
            }


            Thread_TagDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread_TagDownloadStarTime=System.currentTimeMillis();
                        VMS3DB db = VMS3DB.getInstance(ContextObj);
                        db.GetColValue("select max(tagid) as id from Tagnames");
                        // The template holds a delete by TAGNAME followed by an insert, joined by
                        // "@@", so a tag the server sends again replaces the existing row of that
                        // name. The update template and key column are empty, and the local key is
                        // the highest TAGID, the same value CheckSystemTables compares.
                        SyncDataObj.DownLoadDataFromServer("TAGNAMES", "https://sync-host.example/ykodetags.asp",
                                "DELETE FROM TAGNAMES WHERE TAGNAME='%TAGNAME%' @@ " +
                                        " Insert Into TagNames(  UNIQUENO,TAGNAME,TAGTYPE,TAGVALUE,TAGTEMPLATE,NOTFOUNDMESSAGE,TAGDESCRIPTION," +
                                        "LASTMODIFIED,USERRIGHTS, ADDTABLE,NOOFROWS,NOOFCOLS,TDCOLOR2,TDCOLOR1,DYQUERY," +
                                        "METATAGS,PAGETITLE,CATEGORIES,TAGID) " +
                                        " Values ( '%UNIQUENO%', '%TAGNAME%', '%TAGTYPE%', '%TAGVALUE%'," +
                                        " '%TAGTEMPLATE%', '%NOTFOUNDMESSAGE%', '%TAGDESCRIPTION%', '%LASTMODIFIED%', '%USERRIGHTS%', "+
                                        " '%ADDTABLE%', '%NOOFROWS%', '%NOOFCOLS%', '%TDCOLOR2%', '%TDCOLOR1%', " +
                                        "'%DYQUERY%', '%METATAGS%', '%PAGETITLE%', '%CATEGORIES%', '%TAGID%' )",
                                "",
                                "", "select max(TAGID) as ID from TAGNAMES", "TAGNAMES");
                    }catch (Exception ex){
                        Logger.log("error in startmaintask" + ex.toString(),true);
                    }
                }
            });
            Thread_TagDownload.setName("Thread_TagDownload");
            Thread_TagDownload.start();
    }
    Thread Thread_SyncSettings=null;
    long Thread_SyncSettingsStarTime =0;
    /**
     * Same guard pattern as the other downloads, for the sync settings table.
     */
    public void StartThreadAppMasterSync(){
            boolean Startnew=true;
            if (Thread_SyncSettings!=null) {
                Thread.State state= Thread_SyncSettings.getState();
                if (state != Thread.State.TERMINATED || Thread_SyncSettings.isAlive()){
                    //thread has not finished yet, it can't be started again
                    Startnew=false;
                }
                else if (Thread_SyncSettingsStarTime + (60*1000)>System.currentTimeMillis()) {
                    //last run was started less than a minute ago
                    Startnew=false;
                }
            }
            if (Startnew==false){
                return;
            }


            Thread_SyncSettings = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread_SyncSettingsStarTime=System.currentTimeMillis();
                        // The delete by SyncId followed by an insert, joined by "@@", makes each
                        // server row replace any earlier row with that SyncId. TimeValue is stored
                        // from %TimeValue% and is the value CheckSystemTables reads back.
                        SyncDataObj.DownLoadDataFromServer("APPMASTERSYNC", "ws_parent_appmastersync_download",
                                "DELETE FROM AppMasterSync WHERE SyncId='%SyncId%' @@ " +
                                        "  Insert Into AppMasterSync ( " +
                                        " SyncId, AppType, TableName, Description, AlertToUser, DownloadMsg, UploadMsg, ProcessInterval, " +
                                        " DownloadWebServiceName, UploadWebServiceName,  DownloadIDColName, DownloadIDColQuery, InsertQuery, UpdateQuery, UploadFetchQuery, " +
                                        "AfterUploadUpdateQuery, IsImageLinked, TimeValue, UpdateDate " +
                                        ") values ( " +
                                        " '%SyncId%', '%AppType%', '%TableName%', '%Description%', '%AlertToUser%', '%DownloadMsg%', '%UploadMsg%', '%ProcessInterval%', " +
                                        " '%DownloadWebServiceName%', '%UploadWebServiceName%',  '%DownloadIDColName%', '%DownloadIDColQuery%', '%InsertQuery%', '%UpdateQuery%', '%UploadFetchQuery%', " +
                                        "'%AfterUploadUpdateQuery%', '%IsImageLinked%', '%TimeValue%', '%UpdateDate%')"
                                , "",
                                "", "select max(TIMEVALUE) as ID from AppMasterSync", "APPMASTERSYNC");
                    }catch (Exception ex){
                        Logger.log("error in startmaintask" + ex.toString(),true);
                    }
                }
            });
            Thread_SyncSettings.setName("Thread_SyncSetting");
            Thread_SyncSettings.start();
    }


    /**
     * Called when a file requested by StartThreadResourceDownloadSync finishes. The stored QUERY
     * runs when Status is SUCCESS or the response is longer than one character, unless the
     * lowercased response mentions "noconnectionerror" or "volley". For example, a failed call
     * whose response names a Volley error leaves the row at syncflag 0, so it is tried again.
     */
    public VolleyWebService.VolleyFileDownloadCallBack FileDownloadCallBackObj = new VolleyWebService.VolleyFileDownloadCallBack() {
        @Override
        public void CallBack(String tag, String Response, int Status, Map<String, String> params) {
            try {

                if(Status==VolleyWebService.SUCCESS || Response.length()>1){
                    if(Response.toLowerCase().contains("noconnectionerror") || Response.toLowerCase().contains("volley")){

                    }else{
                        String UpdateQuery= params.get("QUERY");
                        VMS3DB db = VMS3DB.getInstance(ContextObj);
                        db.ExecuteQuery(UpdateQuery);
                    }
                }else{
                    // Only reached when Status is not SUCCESS and the response has at most one
                    // character; in that case the failure is just written to the console.
                    Logger.Console("VolleyFileDownloadError: " + tag + " : " + Response);
                }


            }catch (Exception ex){
                Logger.log("error in startmaintask" + ex.toString(),true);
            }



        }
    };

    /**
     * Handles the server's reply that lists the latest value per table. Only a SUCCESS status with
     * JSON whose "result" equals "success" (case-insensitive) updates LastTimeValues with the nine
     * keys and runs the exact-match check. GROUPMASTER is stored but not read by
     * CheckSystemTables.
     */
    public VolleyWebService.VolleyWebServiceCallBack CallBackObj  = new VolleyWebService.VolleyWebServiceCallBack() {
        @Override
        public void FuncWebServiceCalBack(String tag, String Response,final int Status, final Map<String, String> params) {
            try {
                if(Status==VolleyWebService.SUCCESS && Response.length()>1){
                        JSONObject Json_Obj= PubFun.GetJsonObject(Response);
                        String Result=PubFun.GetJsonStr(Json_Obj,"result");
                        if(Result.equalsIgnoreCase("success")){
                            LastTimeValues.put("TAGNAMES", PubFun.GetJsonStr(Json_Obj, "TAGNAMES"));
                            LastTimeValues.put("APPRESOURCES", PubFun.GetJsonStr(Json_Obj, "APPRESOURCES"));
                            LastTimeValues.put("APPMASTERSYNC", PubFun.GetJsonStr(Json_Obj, "APPMASTERSYNC"));
                            LastTimeValues.put("BRANCH", PubFun.GetJsonStr(Json_Obj, "BRANCH"));
                            LastTimeValues.put("CHILDLIST", PubFun.GetJsonStr(Json_Obj, "CHILDLIST"));
                            LastTimeValues.put("GROUPMASTER", PubFun.GetJsonStr(Json_Obj, "GROUPMASTER"));
                            LastTimeValues.put("DASHBOARDICONS", PubFun.GetJsonStr(Json_Obj, "DASHBOARDICONS"));
                            LastTimeValues.put("CLASS", PubFun.GetJsonStr(Json_Obj, "CLASS"));
                            LastTimeValues.put("ICONREMOVEMAP", PubFun.GetJsonStr(Json_Obj, "ICONREMOVEMAP"));
                            CheckIfMasterTablesAreCreatedAndMasterDataIsImported();
                        }
                  }
                // Set on every call that does not throw, including failed responses, so it records
                // when the last reply was handled rather than when data was last received.
                MastLastTimeValueCheckEndTime=System.currentTimeMillis();
            } catch (Exception e) {
                Logger.log("error in callbackobj -SyncMasterData-" + e.toString(), true);
            }

        }
    };


    /**
     * Builds one query whose WHERE clause requires every local maximum to equal the server value
     * exactly, so it returns 'a' only when all eight tables match. An empty table gives NULL, and
     * NULL equals nothing, so the check fails; ICONREMOVEMAP is the exception because IFNULL turns
     * its empty table into 0. On a match it sets MasterServiceSystemTableChecked to true; a
     * mismatch returns false without changing that setting.
     */
    public boolean CheckIfMasterTablesAreCreatedAndMasterDataIsImported(){
        boolean Result=true;
        try{
            String Sql="";
            VMS3DB db= VMS3DB.getInstance(ContextObj);
            Sql="Select 'a' where  ((Select max(tagid) from TagNames) = %TAGNAMES%) and ((Select max(TimeValue) from AppResources) = %APPRESOURCES%) and ((Select max(TimeValue) from APPMASTERSYNC) = %APPMASTERSYNC%) and ((Select max(TimeValue) from BRANCH) = %BRANCH%) and ((Select max(TimeValue) from CHILDLIST) = %CHILDLIST%) and ((Select max(TimeValue) from DASHBOARDICONS) = %DASHBOARDICONS%) and ((Select max(TimeValue) from CLASS) = %CLASS%) and IFNULL((Select max(TimeValue) from ICONREMOVEMAP ),0)=%ICONREMOVEMAP%";
            // Values are inserted without quotes, so they must be numeric for the SQL to parse. A
            // missing key gives null to replaceAll, which throws and makes the method return
            // false.
            Sql= Sql.replaceAll("%TAGNAMES%",LastTimeValues.get("TAGNAMES")).replaceAll("%APPRESOURCES%",LastTimeValues.get("APPRESOURCES")).replaceAll("%APPMASTERSYNC%",LastTimeValues.get("APPMASTERSYNC")).replaceAll("%BRANCH%",LastTimeValues.get("BRANCH")).replaceAll("%CHILDLIST%",LastTimeValues.get("CHILDLIST")).replaceAll("%DASHBOARDICONS%",LastTimeValues.get("DASHBOARDICONS")).replaceAll("%CLASS%",LastTimeValues.get("CLASS")).replaceAll("%ICONREMOVEMAP%",LastTimeValues.get("ICONREMOVEMAP"));
            Sql= db.GetColValue(Sql);
            if(Sql.equalsIgnoreCase("a")){
                Result=true;
                PubVar.AppSettings.MasterServiceSystemTableChecked=true;
            }else{
                Result=false;
            }

        }catch(Exception ex){
            Logger.log("error in CheckIfMasterTablesAreCreatedAndMasterDataIsImported"+ex.toString(),true);
            Result=false;
        }
        return Result;
    }
    /**
     * Checks minimum row counts rather than time values, and sets MasterServiceSystemTableChecked
     * to match the result.
     */
    public boolean CheckIfMasterTablesAreCreated()
    {
        VMS3DB db= VMS3DB.getInstance(ContextObj);
        boolean Result=true;
        try {
            String Where="";

            // Fewer than 7 tag names fails at once without checking the other tables.
            if(PubFun.IsNumeric(db.GetColValue("Select count('a') as cnt from TagNames"), 0L)<7) {
                PubVar.AppSettings.MasterServiceSystemTableChecked=false;
                return false;
            }

            // Each short table appends its name and a comma. For example, 15 tag names adds
            // "Tagnames," (9 characters).
            if (PubFun.IsNumeric(db.GetColValue("Select count('a') as cnt from TagNames"),0L)<20) { Where ="Tagnames," ; }
            if (PubFun.IsNumeric(db.GetColValue("Select count('a') as cnt from AppResources"),0L)<10) { Where = Where + "AppResources,"; }
            if (PubFun.IsNumeric(db.GetColValue("Select count('a') as cnt from APPMASTERSYNC"),0L)<1) { Where = Where + "APPMASTERSYNC,";}
            if (PubFun.IsNumeric(db.GetColValue("Select count('a') as cntf from BRANCH"),0L)<1) { Where = Where + "Branch,"; }
            if (PubFun.IsNumeric(db.GetColValue("Select count('a') as cnt from DASHBOARDICONS"),0L)<5) { Where = Where + "DashboardIcons,"; }
            if (PubFun.IsNumeric(db.GetColValue("Select count('a') as cnt from CLASS"),0L)<10) { Where = Where + "Class,"; }

            // The shortest name appended, "Class,", is 6 characters, so any single table below its
            // minimum pushes Where past 5 and fails the check.
            if (Where.length() > 5) {
                Logger.log("Missing Master Tables " + Where, true);
                PubVar.AppSettings.MasterServiceSystemTableChecked=false;
                return false;
            }
            PubVar.AppSettings.MasterServiceSystemTableChecked=true;
            return true;
        }catch(Exception ex){
            Logger.log("Error in checkifMasterTables Created" + ex.toString(), true);
            // After an exception, the method returns false without changing
            // MasterServiceSystemTableChecked.
            Result=false;
        }
        return Result;
    }


}
