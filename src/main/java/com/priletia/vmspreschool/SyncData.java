/*
 * Synchronises local database tables with a web service: it uploads rows picked by a caller's
 * query, downloads rows and merges them through insert-or-update templates, then fetches
 * attachment records, images and files. Each request carries a params map (TYPE, QUERY,
 * INSERTQUERY, UPDATEQUERY, TABLENAME and others) that comes back to a callback, so the callback
 * knows which SQL template to fill from the JSON reply. SQL is built by replacing %name% tokens
 * with reply values after doubling single quotes. SyncProcessingList holds per-task deadlines that
 * hold back repeat requests. One background thread loops over pending FILE rows and hands each one
 * to a callback that either records the local path or raises an error count.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance keeps its own context, database handle, throttle map and download-thread state, so
 * calls that should share throttling must go through the same instance.
 */
public class SyncData {

    protected Context SyncDataContext = null;
    protected VMS3DB SyncDataDb = null;
    /**
     * Maps an upper-cased task key (web service name or sync ID) to a deadline in epoch
     * milliseconds. A request whose key still has a future deadline is skipped. The shared
     * callback removes the key when any reply for that task name arrives. Example: a download
     * started at time T stores T + 300000, so a second call before then returns at once.
     */
    protected HashMap<String, Long> SyncProcessingList = new HashMap<String, Long>();


    /**
     * Package-private. If getting the database fails, the error is logged and SyncDataDb stays
     * null, so later calls that use it end in their own catch blocks.
     */
    SyncData(Context _context) {
        try {
            SyncDataContext = _context;
            SyncDataDb = VMS3DB.getInstance(_context);
        } catch (Exception ex) {
            Logger.log("error in syncdata" + ex.toString(), true);
        }
    }

    //--------------------------------------------Call Back Object
    private VolleyWebService.VolleyWebServiceCallBack CallBackObj = new VolleyWebService.VolleyWebServiceCallBack() {
        // Shared reply handler for upload and download requests. A reply is processed only when
        // the call did not fail, the body is not empty, the params carry a TYPE, and the body
        // contains "success" in any case. TYPE then selects upload or download handling.
        public void FuncWebServiceCalBack(String taskName, String result, int callStatus, Map<String, String> params) {
            try {
                if (callStatus != VolleyWebService.FAIL && (result.length() >= 1) && params.containsKey("TYPE")) {
                    // ok sync successful
                    if (result.toLowerCase().contains("success")) {
                        // process json and save to db
                        if (PubFun.IsNull(params, "TYPE", "").equalsIgnoreCase("UPLOAD")) {
                            OnSuccess_Upload(result, params);
                        } else {
                            if (params.get("TYPE").equalsIgnoreCase("DOWNLOAD")) {
                                OnSuccess_Download(taskName, result, params);
                            }
                        }
                    }
                }
                //-------------Remove Filter List
                if (SyncProcessingList.containsKey(taskName.toUpperCase())) {
                    SyncProcessingList.remove(taskName.toUpperCase());
                }
                // An UPDATESYNCQUERY param, when present, runs even after a failed call. Its
                // %systemtime% token, matched in any case, becomes the current time in
                // milliseconds, and the text is split on ## into separate statements.
                if (params.containsKey("UPDATESYNCQUERY")) {
                    String uploadQuery = params.get("UPDATESYNCQUERY").replaceAll("(?i)%systemtime%", String.valueOf(PubFun.GetTimeMilliSecond()));
                    SyncDataDb.ExecuteMultipleQuery(uploadQuery, "##");
                }
            } catch (Exception ex) {
                Logger.log("Error in CallBackObj" + ex.toString(), true);
            }
        }
    };

    //--------------------------------------------file download Callback
    private VolleyWebService.VolleyWebServiceCallBack FileDownloadObj = new VolleyWebService.VolleyWebServiceCallBack() {
        // Lives on the callback object, so it keeps the last parsed reply between calls.
        JSONObject Jsonobj = null;

        @Override
        public void FuncWebServiceCalBack(String TaskName, String result, int CallStatus, Map<String, String> params) {
            try {
                // Goes ahead when the call succeeded or the body is longer than one character,
                // then skips any body that contains "fail".
                if ((CallStatus == VolleyWebService.SUCCESS) || (result.length() > 1)) {
                    if (!(result.contains("fail")) && result != null) {
                        Jsonobj = PubFun.GetJsonObject(result);
                        JSONArray ja_data = PubFun.GetJsonArray(Jsonobj, "data");
                        int len = ja_data.length();
                        for (int i = 0; i <= len - 1; i++) {
                            // Each element of the reply's data array fills the FILE insert
                            // template. The fixed values mark the row as uploaded and saved but
                            // not yet downloaded (DOWNLOADFLAG '0'), which is the condition the
                            // download thread's query selects on.
                            String tempquery = PrepareQuery(ja_data.getJSONObject(i), "INSERT INTO FILE (TRANSACTIONID ,FILECATEGORY ,FILETYPE,FILEWEBPATH,FROMID, FROMNAME, FILENAME, HEIGHT, WIDTH, DURATION, FILESIZEKB, FILEENTRYDATE, FILEUPLOADDATE, FILESERVERID, FILEUPLOADFLAG ,FILEUPLOADERRORCOUNT, RECORDSAVEFLAG, DOWNLOADFLAG, TIMEVALUE)VALUES('%TRANSACTIONID%','%FILECATEGORY%','%FILETYPE%','%FILEWEBPATH%','%FROMID%', '%FROMNAME%', '%FILENAME%', '%HEIGHT%', '%WIDTH%', '%DURATION%', '%FILESIZEKB%', '%FILEENTRYDATE%', '%FILEUPLOADDATE%', '%FILESERVERID%', '1','0', '1', '0', '%TIMEVALUE%')");
                            if (VMS3DB.getInstance(SyncDataContext).ExecuteQuery(tempquery)) {
                                // UPDATEQUERY comes from DownloadFileFields and sets the owning
                                // row's SyncFlag and FileDownloadFlag. It runs once for each FILE
                                // row that is inserted successfully.
                                String updateQuery = params.get("UPDATEQUERY");
                                VMS3DB.getInstance(SyncDataContext).ExecuteQuery(updateQuery);
                            } else
                                Logger.log("Error while inserting data into file table", true);
                        }
                        // Starts the file download thread after the batch.
                        // StartThreadDownloadFilesSync itself returns early if a thread is still
                        // running or started less than two minutes ago.
                        StartThreadDownloadFilesSync();
                    }
                }
            } catch (Exception ex) {
                Logger.log("error in filedownlodObj" + ex.toString(), true);
            }
        }
    };

    /**
     * Handles one image download from downloadImages. On success the returned text is taken as the
     * local path and written into the row through the %filepath% token of the UpdateQuery param.
     */
    VolleyWebService.VolleyFileDownloadCallBack DownnloadBranchImageCallBack = new VolleyWebService.VolleyFileDownloadCallBack() {
        @Override
        public void CallBack(String TaskName, String Result, int Status, Map<String, String> Params) {
            try {
                if (Status == VolleyWebService.SUCCESS) {
                    // A success status whose text still mentions a connection error or volley
                    // counts as a failed download. No path is stored, so the row keeps its short
                    // local path and is picked again the next time downloadImages runs for that
                    // table.
                    if ((Result.toLowerCase().contains("noconnectionerror")) || Result.toLowerCase().contains("volley")) {
                        Logger.log("Error downloading file ", true);
                    } else {
                        String qUpdate = Params.get("UpdateQuery").replace("%filepath%", Result);
                        VMS3DB.getInstance(SyncDataContext).ExecuteQuery(qUpdate);
                    }
                } else {
                    Logger.Console("VolleyFileDownloadError: " + TaskName + " : " + Result);
                }
            } catch (Exception ex) {
                Logger.log("error in startmaintask" + ex.toString(), true);
            }
        }
    };

    /**
     * Holds the file download thread and the time it last started a batch.
     * StartThreadDownloadFilesSync reads both to avoid running two loops at once.
     */
    Thread Thread_DownloadFilesSync = null;
    long Thread_DownloadFilesSyncStarTime = 0;
    /**
     * Handles one FILE row download from Downloadfile. Any failure, including a success status
     * whose text names a connection error or volley, raises the row's error count through
     * getErrorCountForID.
     */
    VolleyWebService.VolleyFileDownloadCallBack DownnloadFilesCallBack = new VolleyWebService.VolleyFileDownloadCallBack() {
        @Override
        public void CallBack(String TaskName, String Result, int Status, Map<String, String> Params) {
            try {
                if (Status == VolleyWebService.SUCCESS) {
                    if (Result.contains("NoConnectionError") || Result.toLowerCase().contains("volley")) {
                        getErrorCountForID(Params.get("FILEID"), Params);
                    } else {
                        String QueryToUpdate = Params.get("QUERY");
                        String fileName = Result;
                        String name = Params.get("FILENAME");
                        // Replaces the last path segment of the downloaded path with the row's
                        // stored FILENAME. Example: /tmp/abc123.jpg with FILENAME photo.jpg
                        // becomes /tmp/photo.jpg. The file on disk is renamed only after the row
                        // update succeeds.
                        String newFileName = Result.substring(Result.lastIndexOf("/") + 1, Result.length());
                        fileName = fileName.replace(newFileName, name);
                        QueryToUpdate = QueryToUpdate.replace("%filepath%", fileName);
                        if (VMS3DB.getInstance(SyncDataContext).ExecuteQuery(QueryToUpdate))
                            PubVar.RenameFile(Result, Params.get("FILENAME"));
                    }
                } else {
                    getErrorCountForID(Params.get("FILEID"), Params);
                    Logger.Console("VolleyFileDownloadError: " + TaskName + " : " + Result);
                }
            } catch (Exception ex) {
                Logger.log("error in startmaintask" + ex.toString(), true);
            }
        }
    };


    //----------------------------------------------------------------------------

    public void UploadDataToServer(String table, String tableCondition, String selectQuery, String updateQuery, String WebServiceName, String SyncID, Map<String, String> data, boolean saveToOnlineDb) {

        // Sends one request per row of selectQuery to WebServiceName. The request body is the
        // row's columns plus PAGE, PARENTID, KEY and VER. The caller's data map is reused as the
        // callback params, holding TYPE UPLOAD, the updateQuery template as QUERY, and the row's
        // id.
        String ID;
        // An empty sync ID is replaced with "Unknown", so the throttle check still has a key.
        if (SyncID.length() < 1) SyncID = "Unknown";
        // Skips the run while a deadline for this sync ID is still ahead. This method never adds a
        // deadline itself, so the check only matters when another call has stored one under the
        // same key.
        if (SyncProcessingList.containsKey(SyncID.toUpperCase())) {
            if (SyncProcessingList.get(SyncID.toUpperCase()) > System.currentTimeMillis())
                return;
        }
        Map<String, String> RowData;

        try {
            Cursor Resultset_Syncfields = SyncDataDb.FireQuery(selectQuery);
            if (Resultset_Syncfields == null) return;
            while (!(Resultset_Syncfields == null)) {
                // Under the COMMENTS condition the row is identified by SERVERMESSAGEID instead of
                // ID, and that value is what the callback params carry.
                if (tableCondition.equalsIgnoreCase("COMMENTS")) {
                    RowData = SyncDataDb.GetRowArrayList(Resultset_Syncfields);
                    ID = PubFun.isNULL(Resultset_Syncfields, "SERVERMESSAGEID", "0");
                    RowData.put("PAGE", WebServiceName);
                    RowData.put("PARENTID", String.valueOf(PubVar.Profile.ParentId));
                    RowData.put("KEY", PubVar.Profile.AuthKey);
                    RowData.put("VER", PubVar.AppSettings.AppVerNo);

                    data.put("TYPE", "UPLOAD");
                    data.put("QUERY", updateQuery);
                    data.put("SERVERMESSAGEID", ID);
                    data.put("SYNCID", SyncID);
                } else {
                    RowData = SyncDataDb.GetRowArrayList(Resultset_Syncfields);
                    ID = PubFun.isNULL(Resultset_Syncfields, "ID", "0");
                    RowData.put("PAGE", WebServiceName);
                    RowData.put("PARENTID", String.valueOf(PubVar.Profile.ParentId));
                    RowData.put("KEY", PubVar.Profile.AuthKey);
                    RowData.put("VER", PubVar.AppSettings.AppVerNo);

                    data.put("TYPE", "UPLOAD");
                    data.put("QUERY", updateQuery);
                    data.put("ID", ID);
                    data.put("SYNCID", SyncID);
                }

                // CallBackObj receives data as its params, so OnSuccess_Upload fills the QUERY
                // template from the reply's JSON fields.
                VolleyWebService.getInstance(SyncDataContext).FutureWebService(RowData, data, WebServiceName, SyncDataContext, CallBackObj);
                // Next Record
                if ((Resultset_Syncfields == null) || (!Resultset_Syncfields.moveToNext())) break;
            }
            if (Resultset_Syncfields != null) Resultset_Syncfields.close();

        } catch (Exception ex) {
            Logger.log("error in SyncDataToServer [MasterService]", true);
        }
    }

    /**
     * Requests new rows for one table. The request body is built from each row of a local select,
     * which is one of three things: ServerSelectQuery with profile tokens filled in; the table's
     * max id; or a one-row dummy select when no id column is given. The params carry the insert
     * and update templates so OnSuccess_Download can merge the reply.
     */
    public void DownLoadDataFromServer(String TableName, String WebService, String InsertQuery, String UpdateQuery, String IdColName, String ServerSelectQuery, String SyncID) {
        Logger.log(" ##### Calling for Table:: " + TableName + "Webservice: " + WebService, true);
        if (SyncProcessingList.containsKey(WebService.toUpperCase())) {
            if (SyncProcessingList.get(WebService.toUpperCase()) > System.currentTimeMillis())
                return;
        }
        // Blocks repeat calls for this web service for five minutes (5 × 60 × 1000 = 300000 ms).
        // The callback clears the entry sooner once a reply arrives.
        SyncProcessingList.put(WebService.toUpperCase(), System.currentTimeMillis() + 5 * 60 * 1000);
        Map<String, String> data = new HashMap<String, String>();

        try {
            data.put("TYPE", "DOWNLOAD");
            data.put("IDCOLNAME", IdColName);
            data.put("INSERTQUERY", InsertQuery);
            data.put("UPDATEQUERY", UpdateQuery);
            data.put("TABLENAME", TableName);
            data.put("SYNCID", SyncID);

            Map<String, String> SelectedRowData = new HashMap<String, String>();
            String SelectQuery = " ";
            // A ServerSelectQuery longer than one character has its profile tokens filled in.
            // Otherwise the id column decides which query is used.
            if (ServerSelectQuery.length() > 1) {
                if (ServerSelectQuery.length() > 1)
                    SelectQuery = ParseQuery(ServerSelectQuery);
                else SelectQuery = ServerSelectQuery;
            } else {
                // Example: IdColName MESSAGEID on table MESSAGE gives "Select max(MESSAGEID) as ID
                // from MESSAGE". With no id column, Select 'a' returns a single row, so one
                // request is still sent.
                if (IdColName.length() > 1)
                    SelectQuery = "Select max(" + IdColName + ") as ID from " + TableName;
                else SelectQuery = "Select 'a' ";
            }

            Cursor Resultset_Syncfields = SyncDataDb.FireQuery(SelectQuery);
            // A null cursor is reported through the callback as a failed call. That clears the
            // throttle entry just set, and nothing else runs because this data map has no
            // UPDATESYNCQUERY.
            if (Resultset_Syncfields == null) {
                CallBackObj.FuncWebServiceCalBack(WebService, "NO Record Found For Table " + TableName, VolleyWebService.FAIL, data);
                return;
            }
            while (!(Resultset_Syncfields == null)) {

                SelectedRowData = SyncDataDb.GetRowArrayList(Resultset_Syncfields);

                // max() on an empty table gives an empty or "null" ID, which is sent as 0 instead.
                if ((SelectedRowData.containsKey("ID")) && (SelectedRowData.get("ID").length() < 1 || (SelectedRowData.get("ID").equalsIgnoreCase("null"))))
                    SelectedRowData.put("ID", "0");

                // Profile data is reloaded before every request. If it cannot be loaded, no
                // request is sent and the loop ends, and the throttle entry stays until it
                // expires.
                if (!PubVar.Profile.GetProfileInfo(SyncDataContext)) {
                    Logger.log("Profile Not Found", true);
                    break;
                }
                SelectedRowData.put("PARENTID", String.valueOf(PubVar.Profile.ParentId));
                SelectedRowData.put("KEY", PubVar.Profile.AuthKey);
                SelectedRowData.put("VER", PubVar.AppSettings.AppVerNo);
                SelectedRowData.put("GCMID", PubVar.Profile.GcmID);
                SelectedRowData.put("apptype","parent");
                VolleyWebService.getInstance(SyncDataContext).FutureWebService(SelectedRowData, data, WebService, SyncDataContext, CallBackObj);

                // Next Record
                if ((Resultset_Syncfields == null) || (!Resultset_Syncfields.moveToNext())) break;
            }
        } catch (Exception ex) {
            Logger.log("[ProcessTable MasterService] " + TableName + ex.toString(), true);
        }
    }

    /**
     * Fills %parentid%, %childid%, %branchid% and %authkey%, matched in any case, with the current
     * profile values. On an exception it returns the empty string, which the caller then runs as
     * its select.
     */
    private String ParseQuery(String nQuery) {
        String retval = "";
        try {
            nQuery = nQuery.replaceAll("(?i)%parentid%", String.valueOf(PubVar.Profile.ParentId));
            nQuery = nQuery.replaceAll("(?i)%childid%", String.valueOf(PubVar.Profile.ChildId));
            nQuery = nQuery.replaceAll("(?i)%branchid%", String.valueOf(PubVar.Profile.BranchID));
            nQuery = nQuery.replaceAll("(?i)%authkey%", PubVar.Profile.AuthKey);
            retval = nQuery;
        } catch (Exception ex) {
            Logger.log("Error in parseQuery" + ex.toString(), true);
        }
        return retval;
    }

    /**
     * Applies a successful upload reply. Each top-level JSON key replaces its %key% token in the
     * QUERY template; quotes are doubled, matching ignores case, and the replacement is taken
     * literally. The statements, split on ##, are then run. Example: reply {"ID":"42"} turns where
     * ID='%ID%' into where ID='42'.
     */
    public void OnSuccess_Upload(String Result, Map<String, String> params) {
        String TableName = PubFun.IsNull(params, "TABLENAME", "");
        String query = PubFun.IsNull(params, "QUERY", "");
        String IDColName = PubFun.IsNull(params, "IDCOLNAME", "");
        try {
            // process json and save to db
            JSONObject JsonObj = PubFun.GetJsonObject(Result);
            if (JsonObj != null) {
                VMS3DB Database = VMS3DB.getInstance(SyncDataContext);
                Iterator<String> Jsonkey = JsonObj.keys();
                while (Jsonkey.hasNext()) {
                    String key = Jsonkey.next();
                    String value = JsonObj.getString(key).replace("'", "''");
                    query = query.replaceAll("(?i)" + Pattern.quote("%" + key + "%"), Matcher.quoteReplacement(value));
                }
                // The id column is substituted again after the loop. IDCOLNAME is not among the
                // params UploadDataToServer sets, so it is empty unless the caller's data map
                // supplies it.
                String ID = PubFun.GetJsonStr(JsonObj, IDColName).replace("'", "''");
                if (ID.length() > 0)
                    query = query.replaceAll("(?i)" + Pattern.quote("%" + IDColName + "%"), Matcher.quoteReplacement(ID));
                Database.ExecuteMultipleQuery(query, "##");
            }
            // TABLENAME likewise comes only from the caller's data map. When it is present, that
            // table's APPMASTERSYNC row gets the current time as its end time.
            if (TableName.length() > 0) {
                String sql = "Update APPMASTERSYNC SET LASTPROCESSENDTIMEDOWNLOAD='" + String.valueOf(System.currentTimeMillis()) + "' where lower(TableName) = '" + TableName.toLowerCase() + "'";
                SyncDataDb.ExecuteQuery(sql);
            }
        }
        catch (Exception ex) {
            Logger.log("Error:UploadWs: " + ex.toString(), true);
        }
    }

    /**
     * Applies a successful download reply. For the setup table the profile is replaced; any other
     * table is merged through ProcessJsonData. Follow-up steps run only when at least one row was
     * written: image or attachment fetches, a broadcast naming the table, the sync start-time
     * stamp and the notification.
     */
    public void OnSuccess_Download(String TaskName, String Result, Map<String, String> params) {
        int processedrecords = 0;
        String TableName = PubFun.IsNull(params, "TABLENAME", "");
        String InsertQuery = PubFun.IsNull(params, "INSERTQUERY", "");
        String UpdateQuery = PubFun.IsNull(params, "UPDATEQUERY", "");
        String IDColName = PubFun.IsNull(params, "IDCOLNAME", "");
        // process json and save to db

        try {
            if (TableName.equalsIgnoreCase("setup")) {
                PubVar.Profile.SetProfile(Result, false);
            } else {
                processedrecords = this.ProcessJsonData(Result, InsertQuery, UpdateQuery, IDColName, TableName);
                // A count of zero or below (bad JSON, a non-success result, or no data array)
                // skips every follow-up step, including the APPMASTERSYNC stamp.
                if (processedrecords > 0) {
                    if (TableName.equalsIgnoreCase("APPRESOURCES")) {
                        PubVar.AppSettings.MasterServiceCommandStack.push("APPRESOURCES_PROCESS");
                    } else if (TableName.equalsIgnoreCase("BRANCH")) {
                        // Branch banners and icons are fetched into the HTML folder, and child
                        // images into the temp folder. downloadImages only picks rows whose local
                        // path column is shorter than five characters.
                        this.downloadImages("BRANCHBANNERWEBPATH", "BRANCHBANNERLOCALPATH", "BRANCH", "BRANCHID", PubVar.AppSettings.AppHtmlPath);
                        this.downloadImages("BRANCHICONWEBPATH", "BRANCHICONLOCALPATH", "BRANCH", "BRANCHID", PubVar.AppSettings.AppHtmlPath);
                    } else if (TableName.equalsIgnoreCase("FILE")) {
                        // file records need no further processing here
                    } else if (TableName.equalsIgnoreCase("Childlist")) {
                        this.downloadImages("IMAGEWEBPATH", "IMAGELOCALPATH", "CHILDLIST", "CHILDID", PubVar.AppSettings.AppTempPath);
                    }
                    else if (TableName.equalsIgnoreCase("Message") || TableName.equalsIgnoreCase("SchoolCalender") || TableName.equalsIgnoreCase("PtaMeetings")) {
                        // These tables carry attachments, so their FILE records are requested row
                        // by row.
                        DownloadFileFields(TableName);
                    }
                    SyncDataContext.sendBroadcast(new Intent("android.intent.action.SyncDownloaded").putExtra("android.intent.action.TableUpdated", TableName));
                    if (TableName.length() > 0) {
                        String sql = "Update APPMASTERSYNC SET LASTPROCESSSTARTTIMEDOWNLOAD='" + String.valueOf(System.currentTimeMillis()) + "' where lower(TableName) = '" + TableName.toLowerCase() + "'";
                        SyncDataDb.ExecuteQuery(sql);
                    }
                    if (TableName.equalsIgnoreCase("Message") || TableName.equalsIgnoreCase("SchoolCalender") || TableName.equalsIgnoreCase("PtaMeetings")|| TableName.equalsIgnoreCase("Attendance")) {
                        // The notification query covers all of these tables at once, so any one of
                        // them triggers a summary of every unopened item.
                        checkAndGenerateNotification(TableName);
                    }
                } else {
                    Logger.Console("ProcessJson Failed. No Records." + IDColName + InsertQuery);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collects unopened items from messages (except QNR and EMAILTOSCHOOL types), calendar
     * entries, PTA meetings, attendance and payments. Each item is reduced to type, text and
     * branch, and the union is passed to promptNotification.
     */
    private void checkAndGenerateNotification(String TableName) {
        try {
            String MsgQry = " SELECT UPPER(MESSAGETYPE) AS MESSAGETYPE , MESSAGETEXT, BRANCHID FROM MESSAGE WHERE OPENEDFLAG = '0' AND MESSAGETYPE <> 'QNR' AND MESSAGETYPE <> 'EMAILTOSCHOOL' " +
                    "Union  SELECT UPPER(TYPE) AS MESSAGETYPE, DESCRIPTION as MESSAGETEXT, BRANCHID FROM SCHOOLCALENDER WHERE OPENEDFLAG='0' " +
                    "Union  SELECT 'PTA' as MESSAGETYPE, MEETINGAGENDA AS MESSAGETEXT, BRANCHID FROM PTAMEETINGS where openedflag='0' " +
                    "Union  SELECT 'ATTENDANCE' as MESSAGETYPE, C.CHILDNAME || ' was ' || (case when A.ATTENDANCEVALUE='A' then 'Absent' else 'Present' end) || ' on ' || A.AttendanceDate ," +
                    " BRANCHID FROM ATTENDANCE A, CHILDLIST C where A.STUDENTID = C.CHILDID AND A.openedflag='0'"+
                    "Union  SELECT 'PAYMENT' as MESSAGETYPE, 'Fee-Payment Updated for ' || C.CHILDNAME || ' Amt ' || P.AMOUNT || ' Comment ' || P.COMMENT AS MESSAGETEXT, BRANCHID FROM " +
                    " PAYMENTS P,CHILDLIST C where P.CHILDID=C.CHILDID AND OPENEDFLAG='0' ";

            promptNotification(MsgQry);
        } catch (Exception ex) {
            Logger.log("Error in checkAndGenerateNotification" + ex.toString(), true);
        }
    }

    /**
     * Builds one notification from the query's rows. With more than one row, rows are counted per
     * MESSAGETYPE and the text has one line per type. Example: MESSAGE, MESSAGE, PTA gives "2
     * MESSAGE" and "1 PTA" lines in HashMap order, and the title "3 updates from <branch>", where
     * the branch comes from the last row read.
     */
    public void promptNotification(String Query) {
        try {
            String NotificationTitle = "",  BranchName="", BranchId="", NotificationText = "" ;
            String Type = "Ring";
            HashMap<String, Integer> msgdet = new HashMap<String, Integer>();
           int sum=0;
            Cursor CursorData = VMS3DB.getInstance(SyncDataContext).FireQuery(Query);
            if (CursorData.getCount() > 1) {
                while (!(CursorData == null)) {
                    String Msgtype = PubFun.isNULL(CursorData, "MESSAGETYPE", "");
                    BranchId=PubFun.isNULL(CursorData, "BRANCHID", "");
                     sum=sum+1;
                    if (!msgdet.containsKey(Msgtype)) {
                        msgdet.put(Msgtype, 1);
                    } else{
                        int val = msgdet.get(Msgtype);
                        msgdet.put(Msgtype, val + 1);
                    }
                    if (!(CursorData == null) && (CursorData.moveToNext())) {
                        continue;
                    } else break;
                }
                Iterator<Map.Entry<String, Integer>> iterator = msgdet.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> mEntry = iterator.next();
                    // A newline is added only once there is text longer than one character, so it
                    // separates entries and never comes first.
                    if (NotificationText.length() > 1)
                        NotificationText = NotificationText + "\n";
                    NotificationText = NotificationText + mEntry.getValue() + " " + mEntry.getKey();

                }
                String qry = "SELECT BRANCHNAME FROM BRANCH WHERE BRANCHID= '" + BranchId + "'";
                BranchName = VMS3DB.getInstance(SyncDataContext).GetColValue(qry);

                NotificationTitle = String.valueOf(sum) + " updates from " + BranchName.toLowerCase() ;

            } else {
                // With one row or none, the title names the cursor's message type and branch, and
                // the text is its message.
                String qry = "SELECT BRANCHNAME FROM BRANCH WHERE BRANCHID= '" + PubFun.isNULL(CursorData, "BRANCHID", "") + "'";
                BranchName = VMS3DB.getInstance(SyncDataContext).GetColValue(qry);

                NotificationTitle = "New " + PubFun.isNULL(CursorData, "MESSAGETYPE", "").toLowerCase() + " from " + BranchName.toLowerCase();
                NotificationText = PubFun.isNULL(CursorData, "MESSAGETEXT", "");
            }
            // The type "Ring" is passed to the notification helper in every case.
            PubFun.newNotificationManager(NotificationTitle, NotificationText, SyncDataContext, Type);
        } catch (Exception ex) {
            Logger.log("Error in prompNotification" + ex.toString(), true);
        }
    }

    /**
     * Goes through each row of the table that has attachments not yet downloaded. For each, it
     * asks WS_APK_PARENT_SYNCFILES for the file records, unless the FILE table already lists the
     * transaction. Replies go to FileDownloadObj, which inserts the records and runs UPDATEQUERY
     * to set the row's SyncFlag and FileDownloadFlag to 1.
     */
    public void DownloadFileFields(String TableName) {
        try {
            // Falls back to the application context stored in settings when this instance has
            // none.
            if (SyncDataContext == null) SyncDataContext = PubVar.AppSettings.AppContext;
            String trnsId = "";
            String sql = "Select * From " + TableName + " where NOOFATTACHMENT > 0 and FILEDOWNLOADFLAG = '0'  ";
            Cursor StudentCursor = VMS3DB.getInstance(SyncDataContext).FireQuery(sql);

            while (!(StudentCursor == null || StudentCursor.getCount() <= 0)) {
                String ExistsQuery;
                // PTA meetings can carry both a new and an edit transaction id, and the existence
                // check looks at both.
                if (TableName.equalsIgnoreCase("Ptameetings")) {
                    trnsId = PubFun.isNULL(StudentCursor, "NEWTRANSACTIONID", "0");
                    // get records having tranid as new trans or edittransaction
                    ExistsQuery = "select 'a' from FILE where Transactionid='" + trnsId + "' or Transactionid='" + PubFun.isNULL(StudentCursor, "EDITTRANSACTIONID", "0") + "' and FILEUPLOADERRORCOUNT<10 Limit 1";
                } else {
                    trnsId = PubFun.isNULL(StudentCursor, "TRANSACTIONID", "0");
                    ExistsQuery = "select 'a' from FILE where Transactionid='" + trnsId + "' and FILEUPLOADERRORCOUNT<10 Limit 1";
                }
                String colValue = PubFun.IsNull(VMS3DB.getInstance(SyncDataContext).GetColValue(ExistsQuery));
                // A row whose files are already listed is skipped without a request. The cursor
                // advances first, so continue moves on to the next row.
                if (colValue.equals("a")) {
                    if (StudentCursor == null || (!StudentCursor.moveToNext())) break;
                    continue;
                }
                // The id column is the table name plus ID, e.g. MESSAGE gives MESSAGEID, and its
                // value is read from the cursor under the upper-cased name.
                String sqlUpdQry = "Update " + TableName + " set  SyncFlag = '1', FileDownloadFlag='1' where " + TableName + "ID = " + PubFun.isNULL(StudentCursor, (TableName + "ID").toUpperCase(), "");


                Map<String, String> data = new HashMap<String, String>();
                Map<String, String> FileData = new HashMap<String, String>();

                data.put("PARENTID", String.valueOf(PubVar.Profile.ParentId));
                data.put("BRANCHID", String.valueOf(PubVar.Profile.BranchID));
                data.put("Transactionid", trnsId);
                data.put("KEY", PubVar.Profile.AuthKey);
                data.put("VER", PubVar.AppSettings.AppVerNo);
                data.put("GCMID", PubVar.Profile.GcmID);
                data.put("apptype","parent");


                FileData.put("Transactionid", trnsId);
                FileData.put("TYPE", "DOWNLOAD");
                FileData.put("TABLENAME", "FILE");
                FileData.put("UPDATEQUERY", sqlUpdQry);
                FileData.put("IDCOLNAME", "FILEID");
                // FileData becomes the callback params, so FileDownloadObj gets UPDATEQUERY to
                // mark this row once its records are inserted.
                VolleyWebService.getInstance(SyncDataContext).FutureWebService(data, FileData, "WS_APK_PARENT_SYNCFILES", SyncDataContext, FileDownloadObj);
                if (StudentCursor == null || (!StudentCursor.moveToNext())) break;
            }
            if (!(StudentCursor == null)) StudentCursor.close();
        } catch (Exception e) {
            Logger.log("Error in FileFiles" + e.toString(), true);
        }
    }

    /**
     * Requests one image for each row whose local path column has fewer than five characters. Each
     * request carries an update that writes the local path back through %filepath%. A web path
     * containing http: is sent with https: instead.
     */
    private void downloadImages(String ImageColName, String localPathCol, String TableName, String IdColName, String AppPath) {
        try {
            String sql = "Select " + ImageColName + "," + IdColName + " From " + TableName + " where length(" + localPathCol + ") <5";
            Cursor StudentCursor = VMS3DB.getInstance(SyncDataContext).FireQuery(sql);
            String WebPath = "";
            while (StudentCursor != null && StudentCursor.getCount() > 0) {
                WebPath = PubFun.isNULL(StudentCursor, ImageColName, "0");
                if (WebPath.contains("http:")) WebPath = WebPath.replaceAll("http:", "https:");
                String sqlUpdQry = "Update " + TableName + " set " + localPathCol + "= '%filepath%' where " + IdColName + "= " + PubFun.isNULL(StudentCursor, IdColName, "0");
                Map<String, String> Data = new HashMap<String, String>();
                // ID holds the column name, not the row's id value.
                Data.put("ID", IdColName);
                Data.put("UpdateQuery", sqlUpdQry);
                VolleyWebService.getInstance(SyncDataContext).ImageWebService(WebPath, Data, AppPath, SyncDataContext, DownnloadBranchImageCallBack);
                if (StudentCursor == null || (!StudentCursor.moveToNext())) break;
            }
            if (StudentCursor != null) StudentCursor.close();
        } catch (Exception e) {
            Logger.log("Error" + e.toString(), true);
        }
    }


    // error = -1
    // data not downloaded = 0
    // processed = >= 1
    public int ProcessJsonData(String result, String InsertQuery, String UpdateQuery, String IDColName, String TableName) {
        // Merges a JSON reply into a table. Each element of data is checked for an existing row by
        // IDColName; when data is absent but SERVERMESSAGEID is longer than two characters, the
        // whole object is used as one element. Rows that exist use UpdateQuery with %IDColName%
        // set to the stored id, other rows use InsertQuery, and PrepareQuery then fills the
        // remaining tokens. The count is of elements that ExecuteMultipleQuery reported as run.
        int procreocrds = 0;
        String Query = "";

        try {
            JSONObject Jsonobj = PubFun.GetJsonObject(result);

            if (Jsonobj == null) return -1;

            String reso = PubFun.GetJsonStr(Jsonobj, "result");
            if (!reso.equalsIgnoreCase("success")) return 0;

            JSONArray ja_data = PubFun.GetJsonArray(Jsonobj, "data");
            if (ja_data == null && PubFun.GetJsonStr(Jsonobj, "SERVERMESSAGEID").length() > 2) {
                ja_data = new JSONArray();
                ja_data.put(Jsonobj);
            }
            if (ja_data == null) return -1;

            procreocrds = 0;
            String _IdValue = "";
            for (int i = 0; i <= ja_data.length() - 1; i++) {
                // An update is considered only when the id column, table and update template are
                // all given. Otherwise every element is inserted.
                if ((IDColName.length() > 0) && (TableName.length() > 0) && (UpdateQuery.length() > 0)) {
                    _IdValue = PubFun.GetJsonStr(ja_data.getJSONObject(i), IDColName).replace("'", "''");
                    String _sQuery = "Select %colname% from %tablename% where %colname%='%idvalue%'";
                    // Example: IDColName MESSAGEID, table MESSAGE and id 7 give "Select MESSAGEID
                    // from MESSAGE where MESSAGEID='7'". A non-empty result means the row already
                    // exists.
                    _sQuery = _sQuery.replaceAll("(?i)%colname%", IDColName).replaceAll("(?i)%tablename%", TableName).replaceAll("(?i)%idvalue%", Matcher.quoteReplacement(_IdValue));
                    _IdValue = SyncDataDb.GetColValue(_sQuery);
                    if (_IdValue.length() > 0) Query = UpdateQuery.replaceAll("(?i)%" + IDColName + "%", _IdValue);
                    else Query = InsertQuery;
                } else Query = InsertQuery;
                String PreparedQuery = PrepareQuery(ja_data.getJSONObject(i), Query);
                if ((PreparedQuery.length() > 0) && (PreparedQuery != Query)) {
                    String _splitter = "##";
                    // The templates for these three tables are split on @@ instead of ##.
                    if (TableName.equalsIgnoreCase("TAGNAMES") || TableName.equalsIgnoreCase("APPMASTERSYNC") || TableName.equalsIgnoreCase("APPRESOURCES"))
                        _splitter = "@@";
                    if (SyncDataDb.ExecuteMultipleQuery(PreparedQuery, _splitter)) {
                        procreocrds++;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("[MasterService] *ERROR* IN $ProcessJsonData$ :: error = " + result + ex.toString(), true);
            // On an exception the count so far is returned, so elements that were already written
            // still trigger the follow-up steps in OnSuccess_Download.
            return procreocrds;
        }

        return procreocrds;
    }

    /**
     * Replaces %key% for every key of the object with its value, after doubling single quotes,
     * using PubFun.replaceAll. An empty object returns the empty string, and so does an exception.
     */
    public static String PrepareQuery(JSONObject data, String updateQuery) {
        String retVal = "";
        try {
            Iterator<String> Jsonkey = data.keys();
            if (data.length() <= 0) return "";
            while (Jsonkey.hasNext()) {
                String key = Jsonkey.next();
                String value = PubFun.GetJsonStr(data, key);
                // escape the string
                value = value.replaceAll("(?i)'", "''");
                updateQuery = PubFun.replaceAll(("%" + key + "%").trim(), value, updateQuery, true);
            }
            retVal = updateQuery;
        } catch (Exception ex) {
            Logger.log("[MasterSerivce] *ERROR* IN $PrepareQuery$ :: query =  error = " + ex.toString(), true);
        }
        return retVal;
    }

    /**
     * Starts the background file loop unless the previous thread is still alive, or it started or
     * last marked a batch less than two minutes ago. Example: a batch marked at T blocks new
     * threads until T + 120000 ms, even after the old thread has ended.
     */
    public void StartThreadDownloadFilesSync() {
        if (Thread_DownloadFilesSync != null) {
            if ((Thread_DownloadFilesSync.getState() != Thread.State.TERMINATED) || (Thread_DownloadFilesSync.isAlive())
                    || ((Thread_DownloadFilesSyncStarTime + (2 * 60 * 1000)) > System.currentTimeMillis()))
                return;
        }
        Thread_DownloadFilesSync = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread_DownloadFilesSyncStarTime = System.currentTimeMillis();
                    // Loops while pending FILE rows exist, sending up to 20 downloads per pass
                    // with a one-minute sleep between passes. Rows whose replies have set
                    // DOWNLOADFLAG to 1, or raised the error count to 10, drop out of the next
                    // query.
                    while (checkIfDataExists()) {
                        Downloadfile();
                        Thread.sleep(60000);
                    }

                } catch (Exception ex) {
                    Logger.log("error in startmaintask" + ex.toString(), true);
                }
            }
        });
        Thread_DownloadFilesSync.setName("Thread_TagResourceDownloadSync");
        Thread_DownloadFilesSync.start();
    }

    /**
     * A row is pending when it is not downloaded, its local path is under ten characters, its web
     * path is over five, and it has fewer than ten failures. Only the row count is read.
     */
    private boolean checkIfDataExists() {
        try {
            String sql = "select FileId,FileName, FileWebPath, TranSactionID from File where DOWNLOADFLAG='0' and LENGTH(FILEPATH)<10 and LENGTH(FILEWEBPATH)>5 and FILEUPLOADERRORCOUNT < '10' ";
            Cursor c = VMS3DB.getInstance(SyncDataContext).FireQuery(sql);
            return (c != null && (c.getCount() > 0));
        } catch (Exception ex) {
            Logger.log("Error in checkIfDataexists" + ex.toString(), true);
        }
        return false;
    }

    /**
     * Each selected row becomes one request carrying two update templates. QUERY marks the row
     * downloaded and stores the path; QUERYERRORUPDATE keeps it pending with a new error count.
     * The start time is refreshed on every pass, so StartThreadDownloadFilesSync keeps treating
     * the loop as active.
     */
    private void Downloadfile() {
        try {
            VMS3DB Db = VMS3DB.getInstance(SyncDataContext);
            Thread_DownloadFilesSyncStarTime = System.currentTimeMillis();
            String sql = "select FileId,FileName, FileWebPath, TranSactionID from File where DOWNLOADFLAG='0' and LENGTH(FILEPATH)<10 and LENGTH(FILEWEBPATH)>5 and FILEUPLOADERRORCOUNT < '10' LIMIT 20 ";
            Cursor DownloadFileCursor = Db.FireQuery(sql);
            if (!(DownloadFileCursor == null)) {
                Hashtable<String, String> Fcdt = null;
                String WebPath = "";
                Map<String, String> Data = null;
                while (!(DownloadFileCursor == null)) {
                    Fcdt = Db.GetRowData(DownloadFileCursor);
                    Data = new HashMap<String, String>();
                    Data.put("QUERY", "update File set DownloadFlag='1',FilePath='%filepath%' where FileID='" + Fcdt.get("FILEID") + "'");
                    Data.put("QUERYERRORUPDATE", "update File set DownloadFlag='0',FILEUPLOADERRORCOUNT = '%ErrorCount%' where FileID='" + Fcdt.get("FILEID") + "'");
                    Data.put("FILENAME", Fcdt.get("FILENAME"));
                    Data.put("FILEID", Fcdt.get("FILEID"));
                    WebPath = Fcdt.get("FILEWEBPATH");
                    VolleyWebService.getInstance(SyncDataContext).ImageWebService(WebPath, Data, PubVar.AppSettings.AppTempPath, SyncDataContext, DownnloadFilesCallBack);
                    if ((DownloadFileCursor == null) || (!DownloadFileCursor.moveToNext())) break;
                }
                if (DownloadFileCursor != null) DownloadFileCursor.close();
            } else Logger.log("No Image Found for download", false);
        } catch (Exception ex) {
            Logger.log("error in DownloadFile" + ex.toString(), true);
        }
    }

    /**
     * Reads the stored error count, adds one and writes it through QUERYERRORUPDATE. Example: a
     * count of 9 becomes 10, which removes the row from the pending query. A non-numeric count
     * throws and is only logged.
     */
    private void getErrorCountForID(String ID, Map<String, String> Parameters) {
        try {
            String MsgQry = "SELECT FILEUPLOADERRORCOUNT FROM FILE WHERE FILEID= '" + ID + "'";
            String ErrorCount = VMS3DB.getInstance(SyncDataContext).GetColValue(MsgQry);
            int ErrorCnt = Integer.valueOf(ErrorCount) + 1;
            String QryUpdate = Parameters.get("QUERYERRORUPDATE").replace("%ErrorCount%", String.valueOf(ErrorCnt));
            VMS3DB.getInstance(SyncDataContext).ExecuteQuery(QryUpdate);
        } catch (Exception ex) {
            Logger.log("Error in getErrorCountForId" + ex.toString(), true);
        }
    }

    /**
     * Compares a file's byte length on disk, as text, with the FILESIZEKB stored for the FILE row
     * with that path. A stored 0 is only logged. Any other mismatch resets the row to pending with
     * empty path and metadata, then starts the download thread so the file is fetched again.
     */
    public void checkFileSize(String path) {
        try {
            File f = new File(path);
            if (f.exists()) {
                String AppFileSize = String.valueOf(f.length());
                String MsgQry = "SELECT FILESIZEKB, FILEID FROM FILE where filepath='" + path + "'";
                Cursor c = VMS3DB.getInstance(SyncDataContext).FireQuery(MsgQry);
                if (!(c == null)) {
                    String DbFileSize = PubFun.isNULL(c, "FILESIZEKB", "Not-Set");
                    String DbfileID = PubFun.isNULL(c, "FILEID", "Not-Set");
                    if (DbFileSize.equalsIgnoreCase("0")) Logger.log("bhagwan bharose file dikha to dikha dusre type ka he", true);
                    else if (!AppFileSize.equalsIgnoreCase(DbFileSize)) {
                        String updateQuery = "update file set DOWNLOADFLAG = '0',FILEPATH='',FILENAME='', HEIGHT='', WIDTH='', TIMEVALUE='0', FILESERVERID= '0', FILESIZEKB='0' WHERE FILEID= '" + DbfileID + "'";
                        VMS3DB.getInstance(SyncDataContext).ExecuteQuery(updateQuery);
                        StartThreadDownloadFilesSync();
                    }
                }
            } else Logger.log("File: " + path + " doesnot exists", true);
        } catch (Exception ex) {
            Logger.log("error in checkFileSize" + ex.toString(), true);
        }
    }


}
