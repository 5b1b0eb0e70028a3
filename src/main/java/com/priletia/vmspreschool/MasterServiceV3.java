/*
 * Runs as a sticky Android service whose single worker thread keeps the app's local tables in step
 * with the server. onStartCommand loads the profile if it is missing and starts the worker thread
 * unless one is already alive. The worker drains commands that the broadcast receiver pushes onto
 * a shared stack, and retries per-table upload and download entries. It also sends the log file
 * every 20 minutes and launches full download, upload and file-upload passes every 5 minutes. Each
 * job kind has one Thread field and a start time, and a new one starts only after the previous
 * thread has terminated and a minute has passed.
 */
package com.priletia.vmspreschool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class MasterServiceV3 extends Service {

	/**
	 * Set true when the worker loop begins; nothing in this class sets it back to false.
	 */
	public boolean MasterServiceTimerIsRunning = false;
	/**
	 * Each Thread field pairs with a start-time field, and its StartThread_ method checks both. It
	 * returns early while the thread is not TERMINATED, is alive, or started less than 60000 ms
	 * ago.
	 */
	Thread Thread_DownloadSyncData = null;
	long Thread_DownloadSyncDataStarTime = 0;
	Thread Thread_ReLogin = null;
	long Thread_ReloginDataStarTime = 0;
	Thread Thread_UplaodSyncData = null;
	long Thread_UplaodSyncDataStarTime = 0;
	Thread Thread_UpladFiles = null;
	long Thread_UploadFilesStarTime = 0;

	/**
	 * Registered by StartReceiver during onCreate; it only pushes command strings, and the worker
	 * thread does the processing.
	 */
	BroadcastReceiver MasterServiceBroadCastReceiver = new Receiver();
	/**
	 * Static so the anonymous worker threads can reach it; onStartCommand and the main loop
	 * reassign it to this service if it is null.
	 */
	static Context ServiceContext;
	/**
	 * Created in onCreate on the application context; the download paths rebuild it if it is null,
	 * while the upload and relogin paths use it as is.
	 */
	SyncData SyncDataObj;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Marks the service as running in shared settings, then registers the receiver before
			// publishing this instance as the shared context.
			PubVar.AppSettings.isMasterServiceRunning = true;
			StartReceiver();
			ServiceContext = this;
			PubVar.MasterServiceV3Context = this;
			SyncDataObj = new SyncData(getApplicationContext());

		} catch (Exception e) {
			Logger.logError("MasterServiceV3", "onCreate", e, true);

		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {

		super.onTaskRemoved(rootIntent);
		try {
			// When the user removes the app's task, schedules a one-shot restart of this service 5
			// * 60 * 1000 = 300000 ms later. The intent carries the extra "appclosed" set to true.
			Intent restartServiceIntent = new Intent(getApplicationContext(), MasterServiceV3.class);
			restartServiceIntent.putExtra("appclosed", true);
			// FLAG_ONE_SHOT lets the pending intent fire only once. FLAG_IMMUTABLE satisfies the
			// explicit-mutability requirement of recent Android versions.
			PendingIntent restartServicePendingIntent = PendingIntent.getService(this, 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
			// ELAPSED_REALTIME_WAKEUP counts time spent in deep sleep and wakes the device when
			// the delay ends.
			alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 60 * 1000, restartServicePendingIntent);
			super.onTaskRemoved(rootIntent);
		} catch (Exception ex) {
			Logger.log("error in onTaskRemoved" + ex.toString(), true);
		}
	}

	@Override
	public void onDestroy() {
		try {
			Logger.log("WARM:[MasterService] Destroying Master Service", true);
			// Broadcasts the restart action before super.onDestroy, so any receiver registered for
			// that action learns the service is going away.
			Intent intentBroadCast = new Intent("com.priletia.vmspreschool.restartmasterservice");
			sendBroadcast(intentBroadCast);
			super.onDestroy();
		} catch (Exception e) {
			Logger.logError("MasterServiceV3", "onDestroy", e, true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// Loads the profile only if none is found yet. Setting MasterServiceSystemTableChecked
			// here opens one of the three gates on the sync block inside the worker loop.
			if (!PubVar.Profile.ProfileFound) {
				PubVar.Profile.GetProfileInfo(ServiceContext);
				PubVar.AppSettings.CheckAppInitialized(ServiceContext);
				PubVar.AppSettings.MasterServiceSystemTableChecked = true;
			}

			PubVar.AppSettings.isMasterServiceRunning = true;
			ServiceContext = this;
			// Keeps at most one worker loop. A new thread starts only when none is recorded or the
			// recorded one has ended, for example after an exception left its loop.
			if (PubVar.MainTaskThread == null) {
				StartMainTask();
			} else if (PubVar.MainTaskThread.isAlive() == false) {
				StartMainTask();
			}
		} catch (Exception ex) {
			// The running flag is cleared on failure, but START_STICKY is still returned, so the
			// system recreates the service after killing it.
			PubVar.AppSettings.isMasterServiceRunning = false;
			Logger.logError("MasterServiceV3", "onStartCommand", ex, true);
		}
		return Service.START_STICKY;
	}

	private void StartMainTask() {
		PubVar.MainTaskThread = new Thread() {
			public void run() {
				try {

					// Both deadlines start at the current time, so the log upload and the full
					// sync passes fall due on the first authenticated pass.
					Long MasterServiceDownloadSyncLoopTime = System.currentTimeMillis();
					Long MasterServiceSendLogDataTime = System.currentTimeMillis();
					MasterServiceTimerIsRunning = true;
					PubVar.AppSettings.DownloadTags = false;
					while (true) {
						if (ServiceContext == null)
							ServiceContext = MasterServiceV3.this;
						// Commands that arrive while logged out still run. downloadMessages first
						// pulls every table outside its excluded list, then the stack is drained.
						if (!PubVar.AppSettings.MasterServiceCommandStack.empty()) {
							downloadMessages("", ServiceContext);
							ProcessMasterServiceCommandStack();
						}
						if (!PubVar.Profile.ProfileFound) {
							PubVar.Profile.GetProfileInfo(ServiceContext);
							PubVar.AppSettings.CheckAppInitialized(ServiceContext);
						}
						// Inner loop: while authenticated with a profile, a pass runs every 20000
						// ms. Otherwise the outer loop waits 30000 ms and retries loading the
						// profile.
						while (PubVar.authentication && PubVar.Profile.ProfileFound == true) {
							
							if (!PubVar.AppSettings.MasterServiceCommandStack.empty())
								downloadMessages("", ServiceContext);
							// Sync work needs all three flags. Without them the inner loop only
							// refreshes messages when commands are waiting, then sleeps.
							if (PubVar.AppSettings.MasterServiceSystemTableChecked && PubVar.Profile.ProfileFound && PubVar.Profile.Authentication) {
								// The retry lists are visited twice per pass, before and after the
								// commands. On the second visit a thread is started only if the
								// single-thread guard in StartThread_ allows it.
								if (PubVar.AppSettings.UploadSyncDataList.size() > 0)
									ProcessUploadSyncStack();
								if (PubVar.AppSettings.DownloadSyncDataList.size() > 0 || PubVar.redownloadflag)
									ProcessDownloadSyncStack();
								if (!PubVar.AppSettings.MasterServiceCommandStack.empty())
									ProcessMasterServiceCommandStack();
								if (PubVar.AppSettings.UploadSyncDataList.size() > 0)
									ProcessUploadSyncStack();
								if (PubVar.AppSettings.DownloadSyncDataList.size() > 0)
									ProcessDownloadSyncStack();
								// Sends the log file at most once every 20 * 60 * 1000 = 1200000
								// ms.
								if (System.currentTimeMillis() > MasterServiceSendLogDataTime) {
									SendLogData();
									MasterServiceSendLogDataTime = System.currentTimeMillis() + 20 * 60 * 1000;
								}
								// Every 5 * 60 * 1000 = 300000 ms, starts full passes with an
								// empty table name, which selects every AppMasterSync row.
								if (System.currentTimeMillis() > MasterServiceDownloadSyncLoopTime) {
									StartThread_DownloadSyncData("", MasterServiceV3.this);
									StartThread_UploadSyncData("");
									StartThread_UploadFiles();
									MasterServiceDownloadSyncLoopTime = System.currentTimeMillis() + 5 * 60 * 1000;
								}
							}

							SleepTask(20000);
						}
						SleepTask(30000);
					}

				} catch (Exception Ex) {
					Logger.logError("MasterServiceV3", "StartMainTask", Ex, true);
				}
			}
		};
		// The fixed name identifies the worker thread in thread dumps.
		PubVar.MainTaskThread.setName("VMS_MasterServicethread");
		PubVar.MainTaskThread.start();
	}

	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Only the MasterServiceUpdate action is handled. A COMMAND extra of one character
				// or less is ignored, and the stack is last-in first-out, so the newest command is
				// popped first.
				if (intent.getAction().equalsIgnoreCase("android.intent.action.MasterServiceUpdate")) {
					String command = PubFun.GetIntentData("COMMAND", intent);
					if (command.length() > 1) {
						PubVar.AppSettings.MasterServiceCommandStack.push(command);
						return;
					}
				}
			} catch (Exception ex) {
				Logger.logError("MasterServiceV3", "SleepTask", ex, true);
			}
		}
	}

	/**
	 * Each upload entry gets at most 20 attempts, spaced 30000 ms apart through NextCheckTime. An
	 * attempt counts even when the guard in StartThread_UploadSyncData starts no thread. An entry
	 * with count 19 makes its twentieth attempt, and the next visit removes it.
	 */
	private void ProcessUploadSyncStack() {
		try {
			for (int i = 0; i < PubVar.AppSettings.UploadSyncDataList.size(); i++) {
				PubVar.CountSetting csetting;
				csetting = PubVar.AppSettings.UploadSyncDataList.get(i);
				if (csetting.AttemptCheckCount < 20) {
					if (csetting.NextCheckTime < System.currentTimeMillis()) {
						csetting.AttemptCheckCount++;
						csetting.NextCheckTime = System.currentTimeMillis() + 30 * 1000;
						StartThread_UploadSyncData(csetting.TableName);
					}
				} else {
					PubVar.AppSettings.UploadSyncDataList.remove(i);
				}
			}

		} catch (Exception e) {
			Logger.logError("MasterServiceV3", "ProcessUploadSyncStack", e, true);
		}
	}

	/**
	 * Works the same way as the upload list, except it starts per-table download threads. The
	 * download thread gives the named table a 60000 ms interval.
	 */
	private void ProcessDownloadSyncStack() {
		try {
			for (int i = 0; i < PubVar.AppSettings.DownloadSyncDataList.size(); i++) {
				PubVar.CountSetting csetting;
				csetting = PubVar.AppSettings.DownloadSyncDataList.get(i);
				if (csetting.AttemptCheckCount < 20) {
					if (csetting.NextCheckTime < System.currentTimeMillis()) {
						csetting.NextCheckTime = System.currentTimeMillis() + 30 * 1000;
						csetting.AttemptCheckCount++;
						StartThread_DownloadSyncData(csetting.TableName, MasterServiceV3.this);
					}
				} else {
					PubVar.AppSettings.DownloadSyncDataList.remove(i);
				}
			}

		} catch (Exception e) {
			Logger.logError("MasterServiceV3", "ProcessDownloadSyncStack", e, true);
		}
	}

	/**
	 * Pops until the stack is empty. The first four commands compare case-insensitively and hand
	 * off to the SyncMasterData singleton. The last three compare case-sensitively. Anything
	 * unmatched is logged and dropped.
	 */
	public void ProcessMasterServiceCommandStack() {
		try {

			String command;
			while (!PubVar.AppSettings.MasterServiceCommandStack.empty()) {
				command = PubVar.AppSettings.MasterServiceCommandStack.pop();

				if (command.equalsIgnoreCase("APPRESOURCES")) {
					SyncMasterData.getInstance(ServiceContext).StartThreadAppResource();
					continue;
				}
				if (command.equalsIgnoreCase("APPRESOURCES_PROCESS")) {
					SyncMasterData.getInstance(ServiceContext).StartThreadResourceDownloadSync();
					continue;
				}
				if (command.equalsIgnoreCase("APPMASTERSYNC")) {
					SyncMasterData.getInstance(ServiceContext).StartThreadAppMasterSync();
					continue;
				}
				if (command.equalsIgnoreCase("TAGNAMES")) {
					SyncMasterData.getInstance(ServiceContext).StartThreadTagDownload(true);
					continue;
				}

				if (command.equalsIgnoreCase("UPLOADFILES")) {
					StartThread_UploadFiles();
					continue;
				}
				if (command.equals("DOWNLOADTABELS")) {
					StartThread_DownloadSyncData("", MasterServiceV3.this);
					continue;
				}
				// Uploads only the COMMENTS table.
				if (command.equals("UPLOADLIKECOUNT")) {
					StartThread_UploadSyncData("COMMENTS");
					continue;
				}
				Logger.log("Unknown MasterServiceCommand Entry " + command, true);

			}
		} catch (Exception e) {
			Logger.logError("MasterServiceV3", "ProcessMasterServiceCommandStack", e, true);
		}
	}


	/**
	 * An InterruptedException is logged and swallowed along with any other exception. Thread.sleep
	 * clears the interrupt status when it throws, so the worker loop keeps running.
	 */
	public void SleepTask(int milliseconds) {
		try

		{
			Thread.sleep(milliseconds);
		} catch (Exception ex) {
			Logger.logError("MasterServiceV3", "SleepTask", ex, true);
		}
	}

	/**
	 * Downloads rows from AppMasterSync: one table when TableName has more than one character,
	 * otherwise every table. The comparison is lowercase on both sides, so the table name's case
	 * does not matter.
	 */
	public void StartThread_DownloadSyncData(String TableName, final Context mContext) {

		if (Thread_DownloadSyncData != null) {
			if (Thread_DownloadSyncData.getState() != Thread.State.TERMINATED || Thread_DownloadSyncData.isAlive() || (Thread_DownloadSyncDataStarTime + 60 * 1000) > System.currentTimeMillis()) {
				return;
			}
		}

		Thread_DownloadSyncData = new Thread(new Runnable() {
			public void run() {
				try {
					VMS3DB DB = VMS3DB.getInstance(mContext);
					// The start time is recorded inside the new thread. The 60 second part of the
					// guard therefore counts from when the thread actually runs.
					Thread_DownloadSyncDataStarTime = System.currentTimeMillis();
					String SQL = "";
					if (PubFun.IsNull(TableName).length() > 1) {
						SQL = "Select  SyncId, TableName, ProcessInterval, " + " ProcessingStatusDownload, LastProcessStartTimeDownload, LastProcessEndTimeDownload, " + " ProcessingStatusUpload, LastProcessStartTimeUpload, LastProcessEndTimeUpload, "
								+ " DownloadWebServiceName, UploadWebServiceName, DownloadIdColName, DownloadIdColQuery, " + " InsertQuery, UpdateQuery, UploadFetchQuery, AfterUploadUpdateQuery, "
								+ " IsImageLinked from AppMasterSync  where lower(tablename)='" + TableName.toLowerCase() + "'";
					} else {
						SQL = "Select  SyncId, TableName, ProcessInterval, " + " ProcessingStatusDownload, LastProcessStartTimeDownload, LastProcessEndTimeDownload, " + " ProcessingStatusUpload, LastProcessStartTimeUpload, LastProcessEndTimeUpload, "
								+ " DownloadWebServiceName, UploadWebServiceName, DownloadIdColName, DownloadIdColQuery, " + " InsertQuery, UpdateQuery, UploadFetchQuery, AfterUploadUpdateQuery, "
								+ " IsImageLinked from AppMasterSync ";
					}
					Cursor mCursor = DB.FireQuery(SQL);

					// Reads each row and advances until moveToNext returns false. A null cursor
					// skips the loop entirely.
					while (mCursor != null) {
						Hashtable<String, String> ht;
						ht = DB.GetRowData(mCursor);
						// A row's interval comes from ProcessInterval. The table named by the
						// caller is forced to 60000 ms, and a missing or zero value becomes 300000
						// ms.
						long ProcessInterval = PubFun.IsNumeric(ht.get("PROCESSINTERVAL"), 0);
						if (ht.get("TABLENAME").equalsIgnoreCase(TableName)) {
							ProcessInterval = 60 * 1000;
						}
						if (ProcessInterval == 0)
							ProcessInterval = 5 * 60 * 1000;
						// A row is due when its interval plus the stored start time is earlier
						// than now, or when downloadalltables forces every row. The stored value
						// written next is already GetTimeMilliSecond() plus the interval. With
						// 300000 ms, the row is due again once now passes that stored value plus
						// another 300000 ms.
						if ((ProcessInterval + (PubFun.IsNumeric(ht.get("LASTPROCESSSTARTTIMEDOWNLOAD"), 0L))) < System.currentTimeMillis() || PubVar.Profile.downloadalltables) {
							DB.ExecuteQuery("Update AppMasterSync set ProcessingStatusDownload='0', LastProcessEndTimeDownload='0', LastProcessStartTimeDownload='" + (PubFun.GetTimeMilliSecond() + ProcessInterval) + "' where SyncId='"
									+ ht.get("SYNCID") + "'");
							Map<String, String> mapListTemp = new HashMap<String, String>();
							mapListTemp.put("UPDATESYNCQUERY", "update AppMasterSync set ProcessingStatusDownload='0', LastProcessingEndTimeDownload='%systemtime%', LastProcessTimeDownload=%systemtime%-LastProcessStartTimeDownload where SyncFlag='" + ht.get("SYNCID") + "'");
							if (SyncDataObj == null)
								SyncDataObj = new SyncData(MasterServiceV3.this);
							SyncDataObj.DownLoadDataFromServer(ht.get("TABLENAME"), ht.get("DOWNLOADWEBSERVICENAME"), ht.get("INSERTQUERY"), ht.get("UPDATEQUERY"), ht.get("DOWNLOADIDCOLNAME"),
									ht.get("DOWNLOADIDCOLQUERY"), ht.get("SYNCID"));
						}
						if (!mCursor.moveToNext())
							break;
					}
					// Clears the force flag after one pass, even if the loop above ended through
					// an exception-free early break.
					PubVar.Profile.downloadalltables = false;
					if (mCursor != null)
						mCursor.close();
				} catch (Exception e) {
					Logger.logError("MasterServiceV3", "SleepTask", e, true);
				}
			}
		});
		Thread_DownloadSyncData.setName("Thread_DownloadSync");
		Thread_DownloadSyncData.start();
	}

	/**
	 * Runs on the calling thread with no interval check. Every selected row is downloaded at once.
	 * A name longer than two characters selects that exact table; otherwise every table except the
	 * five listed master tables is selected.
	 */
	public void downloadMessages(String Tablename, Context mContext) {
		try {
			String SQL = "";
			if (Tablename.length() > 2) {
				SQL = "Select  SyncId, TableName, ProcessInterval, " + " ProcessingStatusDownload, LastProcessStartTimeDownload, LastProcessEndTimeDownload, " + " ProcessingStatusUpload, LastProcessStartTimeUpload, LastProcessEndTimeUpload, "
						+ " DownloadWebServiceName, UploadWebServiceName, DownloadIdColName, DownloadIdColQuery, " + " InsertQuery, UpdateQuery, UploadFetchQuery, AfterUploadUpdateQuery, " + " IsImageLinked from AppMasterSync where tablename ='"
						+ Tablename + "'";
			} else {

				SQL = "Select  SyncId, TableName, ProcessInterval, " + " ProcessingStatusDownload, LastProcessStartTimeDownload, LastProcessEndTimeDownload, " + " ProcessingStatusUpload, LastProcessStartTimeUpload, LastProcessEndTimeUpload, "
						+ " DownloadWebServiceName, UploadWebServiceName, DownloadIdColName, DownloadIdColQuery, " + " InsertQuery, UpdateQuery, UploadFetchQuery, AfterUploadUpdateQuery, "
						+ " IsImageLinked from AppMasterSync where tablename not in (" + "'CLASS','CATEGORY','BRANCH','DASHBOARDICONS','ICONREMOVEMAP') ";

			}
			Cursor mCursor = VMS3DB.getInstance(mContext).FireQuery(SQL);
			// The getCount check keeps the do-while from reading a row when the result is empty.
			if (mCursor != null) {
				if (mCursor.getCount() > 0) {
					do {
						if (mCursor == null) {
							break;
						}
						Hashtable<String, String> ht;
						ht = VMS3DB.getInstance(ServiceContext).GetRowData(mCursor);

						if (PubVar.MasterServiceV3Context == null || mContext == null) {
							mContext = MasterServiceV3.this;
							PubVar.MasterServiceV3Context = mContext;
						}
						if (SyncDataObj == null)
							SyncDataObj = new SyncData(mContext);
						SyncDataObj.DownLoadDataFromServer(ht.get("TABLENAME"), ht.get("DOWNLOADWEBSERVICENAME"), ht.get("INSERTQUERY"), ht.get("UPDATEQUERY"), ht.get("DOWNLOADIDCOLNAME"), ht.get("DOWNLOADIDCOLQUERY"), ht.get("SYNCID"));
					} while (mCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			Logger.log("Error in downlaodMessage " + e.toString(), true);
		}
	}

	/**
	 * Requests a login refresh through WS_PARENT_LOGIN. The fetch query reads the single Setup row
	 * and adds the stored GcmID as a literal column.
	 */
	public void StartThread_ReLogin(String UserName) {
		if (Thread_ReLogin != null) {
			if (Thread_ReLogin.getState() != Thread.State.TERMINATED || Thread_ReLogin.isAlive() || (Thread_ReloginDataStarTime + 60 * 1000) > System.currentTimeMillis()) {
				return;
			}
		}
		Thread_ReLogin = new Thread(new Runnable() {
			@Override
			public void run() {
				String SQL;
				try {
					VMS3DB.getInstance(MasterServiceV3.this);
					Thread_ReloginDataStarTime = System.currentTimeMillis();
					SQL = "Select ";
					SQL = SQL + " LASTSYNCTIME,PARENTID,USERNAME, '" + PubVar.Profile.GcmID + "' as GCMID from Setup Limit 1";
					Map<String, String> mapListTemp = new HashMap<String, String>();

					SyncDataObj.DownLoadDataFromServer("SETUP", "WS_PARENT_LOGIN", "", "", "PARENTID", SQL, "SETUP");
				} catch (Exception e) {
					Logger.log("error in run Relogin. " + e.toString(), true);
				}
			}

		});
		Thread_ReLogin.setName("Thread_UploadSync");
		Thread_ReLogin.start();
	}

	/**
	 * Uploads only the rows whose upload service name and fetch query both exceed one character,
	 * optionally narrowed to one table by lowercase name.
	 */
	public void StartThread_UploadSyncData(String TableName) {
		if (Thread_UplaodSyncData != null) {
			if (Thread_UplaodSyncData.getState() != Thread.State.TERMINATED || Thread_UplaodSyncData.isAlive() || (Thread_UplaodSyncDataStarTime + 60 * 1000) > System.currentTimeMillis()) {
				return;
			}
		}
		Thread_UplaodSyncData = new Thread(new Runnable() {
			@Override
			public void run() {
				String SQL;
				try {
					VMS3DB mDb = VMS3DB.getInstance(MasterServiceV3.this);
					Thread_UplaodSyncDataStarTime = System.currentTimeMillis();
					boolean IsImageLinked = false;
					if (PubFun.IsNull(TableName).length() > 1) {
						SQL = "Select  SyncId, TableName, ProcessInterval, " + " ProcessingStatusDownload, LastProcessStartTimeDownload, LastProcessEndTimeDownload, "
								+ " ProcessingStatusUpload, LastProcessStartTimeUpload, LastProcessEndTimeUpload, " + " DownloadWebServiceName, UploadWebServiceName, DownloadIdColName, DownloadIdColQuery, "
								+ " InsertQuery, UpdateQuery, UploadFetchQuery, AfterUploadUpdateQuery, "
								+ " IsImageLinked from AppMasterSync  WHERE LENGTH(UPLOADWEBSERVICENAME)>1 and LENGTH(UPLOADFETCHQUERY)>1  and lower(tablename)='" + TableName.toLowerCase() + "'";
					} else {
						SQL = "Select  SyncId, TableName, ProcessInterval, " + " ProcessingStatusDownload, LastProcessStartTimeDownload, LastProcessEndTimeDownload, "
								+ " ProcessingStatusUpload, LastProcessStartTimeUpload, LastProcessEndTimeUpload, " + " DownloadWebServiceName, UploadWebServiceName, DownloadIdColName, DownloadIdColQuery, "
								+ " InsertQuery, UpdateQuery, UploadFetchQuery, AfterUploadUpdateQuery, "
								+ " IsImageLinked from AppMasterSync  WHERE LENGTH(UPLOADWEBSERVICENAME)>1 and LENGTH(UPLOADFETCHQUERY)>1 ";
					}
					Cursor mCursor = mDb.FireQuery(SQL);
					while (mCursor != null) {
						Hashtable<String, String> ht;
						ht = mDb.GetRowData(mCursor);

						// rows still being uploaded within the last minute are skipped
						if (((PubFun.IsNumeric(ht.get("LASTPROCESSSTARTTIMEUPLOAD"), 0L)) + 60 * 1000) < System.currentTimeMillis() || ht.get("PROCESSINGSTATUSUPLOAD").equalsIgnoreCase("0")) {
							// Rows with ISIMAGELINKED = 1 also start the file-upload thread, and
							// UploadDataToServer is told about the link.
							if (PubFun.IsNumeric(ht.get("ISIMAGELINKED"), 0) == 1) {
								StartThread_UploadFiles();
								IsImageLinked = true;
							} else {
								IsImageLinked = false;
							}
							// Marks the row as uploading with status '1' and a fresh start time
							// before the upload. The next pass then skips it for a minute unless
							// its status has returned to '0'.
							mDb.ExecuteQuery("Update AppMasterSync set ProcessingStatusUpload='1', LastProcessEndTimeUpload='0', LastProcessStartTimeUpload='" + PubFun.GetCurrentDateTime() + "' where SyncId='" + ht.get("SYNCID") + "'");
							Map<String, String> mapListTemp = new HashMap<String, String>();
							mapListTemp.put("UPDATESYNCQUERY", "update AppMasterSync set ProcessingStatusUpload='0', LastProcessEndTimeUpload='%systemtime%', LastProcessTimeDownload=%systemtime%-LastProcessStartTimeDownload where SyncFlag='"
									+ ht.get("SYNCID") + "'");
							SyncDataObj.UploadDataToServer(ht.get("DOWNLOADIDCOLNAME"), ht.get("TABLENAME"), ht.get("UPLOADFETCHQUERY"), ht.get("AFTERUPLOADUPDATEQUERY"),
									ht.get("UPLOADWEBSERVICENAME"), ht.get("SYNCID"), mapListTemp, IsImageLinked);
						}
						if (!mCursor.moveToNext())
							break;
					}
					if (mCursor != null)
						mCursor.close();
				} catch (Exception e) {
					Logger.logError("MasterServiceV3", "SleepTask", e, true);
				}
			}

		});
		Thread_UplaodSyncData.setName("Thread_UploadSync");
		Thread_UplaodSyncData.start();
	}

	/**
	 * Sends every File row that is saved, not yet uploaded and has fewer than 10 upload errors.
	 * Each row is passed with an update that sets FILEUPLOADFLAG to 1 for that FileId and
	 * TransactionId.
	 */
	public void StartThread_UploadFiles() {
		if (Thread_UpladFiles != null) {
			if (Thread_UpladFiles.getState() != Thread.State.TERMINATED || Thread_UpladFiles.isAlive() || (Thread_UploadFilesStarTime + 60 * 1000) > System.currentTimeMillis()) {
				return;
			}
		}
		Thread_UpladFiles = new Thread(new Runnable() {
			public void run() {
				String SQL = "";
				try {
					Thread_UploadFilesStarTime = System.currentTimeMillis();
					SQL = "Select 'SP_VMS3_File' AS SPNAME, FILEID,TRANSACTIONID, FROMID, FILECATEGORY, FILETYPE,FILEPATH,HEIGHT,WIDTH,DURATION, FILESIZEKB,FILEENTRYDATE     " + " from File where FILEUPLOADFLAG=0 and FILEUPLOADERRORCOUNT<10  AND RECORDSAVEFLAG=1";
					Cursor mCursorDownload = VMS3DB.getInstance(MasterServiceV3.this).FireQuery(SQL);
					SendImage imageObj = new SendImage(MasterServiceV3.this);
					String FileId = "";
					do {
						if (mCursorDownload == null) {
							break;
						}
						// Thread.interrupted() both checks and clears the flag, letting an
						// interrupt stop the loop between files.
						if (Thread.interrupted()) {
							break;
						}
						FileId = PubFun.isNULL(mCursorDownload, "FILEID", "0");
						imageObj.Send(FileId, PubFun.isNULL(mCursorDownload, "FILEPATH", "0"), mCursorDownload, "update FILE set FILEUPLOADFLAG=1 where FileId='" + FileId + "' and TransactionId = '" + PubFun.isNULL(mCursorDownload, "TRANSACTIONID", "0") + "'");
					} while (mCursorDownload.moveToNext());

				} catch (Exception e) {
					Logger.logError("MasterServiceV3", "SleepTask", e, true);
				}
			}

		});
		// The thread name differs from what the thread does; only the thread name is affected.
		Thread_UpladFiles.setName("Thread_TagDownload");
		Thread_UpladFiles.start();
	}

	private void StartReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.MasterServiceUpdate");
			registerReceiver(MasterServiceBroadCastReceiver, intentFilter);
		} catch (Exception e) {
			Logger.logError("MasterServiceV3", "SleepTask", e, true);
		}
	}

	private void SendLogData() {
		// Single quotes are stripped from the log text before it goes into the request map.
		String data = extract().replace("'", "");

		try {
			Map<String, String> mapList = new HashMap<String, String>();
			mapList.put("ID", String.valueOf(PubVar.Profile.ParentId));
			mapList.put("KEY", PubVar.Profile.AuthKey);
			mapList.put("IMEI", PubVar.Profile.IMEI);
			mapList.put("LOGTYPE", "Parent");
			mapList.put("LOG", data);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mapList.put("VersionNO", String.valueOf(pInfo.versionCode));


			Map<String, String> mapFiles = new HashMap<String, String>();
			mapFiles.put("FilePath", PubVar.AppSettings.AppLogFilePath);

			// Sends the profile identifiers, the app version code and the trimmed log text, and
			// attaches the log file by path. UploadLog receives the reply.
			VolleyWebService.getInstance(ServiceContext).FutureWebService(mapList, mapFiles, "ws_app_logdata", ServiceContext, UploadLog);

		} catch (Exception e) {
			Logger.logError("MasterServiceV3", "SleepTask", e, true);
		}
	}


	private VolleyWebService.VolleyWebServiceCallBack UploadLog = new VolleyWebService.VolleyWebServiceCallBack() {

		@Override
		public void FuncWebServiceCalBack(String PageName, String Response, int ReturnType, Map<String, String> map) {

			try {
				// The log file is deleted only when the reply is "success". After any failure the
				// accumulated log is sent again on the next 20 minute pass.
				if (Response.equalsIgnoreCase("success")) {
					File file = new File(PubVar.AppSettings.AppLogFilePath);
					file.delete();

				}
			} catch (Exception Ex) {
				Logger.log("Error while deleting log file" + Ex.toString(), true);
			}
		}
	};

	/**
	 * Returns a fixed placeholder when the log file is missing and an empty string when reading
	 * fails. Text longer than 10240 characters keeps only its tail. For example, 15000 characters
	 * become "Truncating Extra Log 4760 Bytes", a newline, then the last 10240 characters.
	 */
	public static String extract() {
		String data = "";
		File file = new File(PubVar.AppSettings.AppLogFilePath);
		if (!file.exists()) {
			return "No Log Data File Found";
		}
		try {

			FileInputStream fis = new FileInputStream(file);
			data = PubFun.convertStreamToString(fis);
			fis.close();
			if (data.length() > 10240) {
				String tempData = "Truncating Extra Log " + (data.length() - 10240) + " Bytes";
				tempData = tempData + "\n" + data.substring(data.length() - 10240);
				data = tempData;
			}
		} catch (Exception ex) {
			Logger.logError("MasterServiceV3", "extract", ex, true);
			data = "";
		}
		return data;
	}

	/**
	 * Handles two sources: message reminders of three types and school calendar entries. Only rows
	 * with RECORDSAVEFLAG '1' are selected, and each is set to '2', so a row is handled once.
	 */
	private void CheckAndGenerateNotification() {

		try {
			String SQL = "SELECT MESSAGEID AS ID, MESSAGETYPE AS TYPE, MESSAGESUBJECT, MESSAGETEXT AS DESCRIPTION, EXPIRYDATE AS UNIQUECOL " + "FROM MESSAGE WHERE MESSAGETYPE IN('HOMEWORK','PROJECT','WORKSHEET') AND RECORDSAVEFLAG = '1'";
			TryGeneratingNotification(SQL, "UPDATE MESSAGE SET RECORDSAVEFLAG='2' WHERE MESSAGEID='%%ID%%'", "yyyy-mm-dd");
			SQL = "SELECT SCHOOLCALENDERID AS ID,TITLE , STARTDATE AS UNIQUECOL, DESCRIPTION, TYPE FROM SCHOOLCALENDER WHERE RECORDSAVEFLAG='1'";
			TryGeneratingNotification(SQL, "UPDATE SCHOOLCALENDER SET RECORDSAVEFLAG='2' WHERE SCHOOLCALENDERID='%%ID%%'", "yyyy-mm-dd");

		} catch (Exception e) {
			Logger.log("Error in CheckAndGenerateNotification" + e.toString(), true);
		}
	}

	private void TryGeneratingNotification(String SQL, String UpdateSQL, String DateFormat) {
		try {
			Cursor mCursor = VMS3DB.getInstance(ServiceContext).FireQuery(SQL);
			long TodayTime = PubVar.getDateInMillisecond(PubFun.GetCurrentDateYMD("yyyy-mm-dd"), "yyyy-mm-dd");
			if (mCursor != null) {
				do {
					if (mCursor == null) {
						break;
					}
					// The first ten characters of UNIQUECOL are parsed as a date. A value shorter
					// than ten characters throws, which ends the whole pass through the catch.
					long UniueCol = PubVar.getDateInMillisecond(PubFun.isNULL(mCursor, "UNIQUECOL", "").substring(0, 10), DateFormat);
					String ItemId = PubFun.isNULL(mCursor, "ID", "");
					String Type = PubFun.isNULL(mCursor, "TYPE", "");
					String NotificationMsg = PubFun.isNULL(mCursor, "DESCRIPTION", "");
					// Whole hours between that date and today, truncated. 61200000 ms gives 17 and
					// notifies, 64800000 ms gives 18 and does not, and 3599999 ms gives 0 and does
					// not.
					Long LeftHours = (UniueCol - TodayTime) / 1000 / 60 / 60;
					if (LeftHours > 0 && LeftHours <= 17) {
						PubFun.PhoneNotification(" Reminder", PubFun.isNULL(mCursor, "DESCRIPTION", ""), ServiceContext);
					}
					// Every row visited is marked, whether or not a notification was shown.
					VMS3DB.getInstance(ServiceContext).ExecuteQuery(UpdateSQL.replaceAll("%%ID%%", ItemId));
					if (!mCursor.moveToNext())
						break;

				} while (true);
				mCursor.close();
			}
		} catch (Exception e) {
			Logger.log("Error in TryGeneratingNotification" + e.toString(), true);
		}
	}

}
