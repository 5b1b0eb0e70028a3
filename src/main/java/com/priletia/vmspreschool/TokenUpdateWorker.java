/*
 * A WorkManager job that stores a new push token and reports it to the server. doWork reads the
 * token from the "TOKEN" input and loads the profile. If a profile exists and the token is over 10
 * characters, it writes the token to SETUP.GCMID and sends it with the parent id and IMEI to
 * "WS_Parent_GCMUPDATE". The server's reply only reaches a logging callback.
 */
package com.priletia.vmspreschool;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.Map;

public class TokenUpdateWorker extends Worker
{
	public TokenUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
	{
		super(context, workerParams);
	}

	@NonNull
	@Override
	public ListenableWorker.Result doWork()
	{
		String fcmKey = getInputData().getString("TOKEN");
		Context context = getApplicationContext();
		if(fcmKey!=null)
		{
			Map<String,String> params = new HashMap<>();
			PubVar.Profile.GetProfileInfo(context);
			// The length check also keeps the later substring(0, 6) in range.
			if(PubVar.Profile.ProfileFound==true && fcmKey.length()>10)
			{
				// Single quotes are doubled for the SQL literal, so a token like a'b is stored
				// through 'a''b'.
				VMS3DB.getInstance(context).ExecuteQuery("UPDATE SETUP SET GCMID = '" + fcmKey.replace("'", "''") + "'");
				Logger.log("gcm inserted in db",true);
				params.put("gcmkey", fcmKey);
				params.put("parentid", String.valueOf(PubVar.Profile.ParentId));
				params.put("IMEI", PubVar.getIMEI(context));
				VolleyWebService.getInstance(context).
						FutureWebService(
								params, null,
								"WS_Parent_GCMUPDATE",
								context, WebServiceCallBackObj);
				// only a prefix of the token is logged
				Logger.log("FCM KEY ::"+fcmKey.substring(0, 6)+"...",true);
				// Success is returned once the request is handed to the web service, before the
				// server answers, so a failed server update does not trigger a retry.
				return ListenableWorker.Result.success();
			}
			else
			{
				return ListenableWorker.Result.failure();
			}
		}
		return ListenableWorker.Result.failure();
	}

	/**
	 * Treats any reply whose text contains "success" as accepted; either way the result is only
	 * logged.
	 */
	private VolleyWebService.VolleyWebServiceCallBack WebServiceCallBackObj = (RequestID, JSONResult, Status, UserData) -> {
		if(JSONResult.contains("success"))
		{
			Logger.log("FCM  Key Has Updated succfully on Server",true);
		}
		else
		{
			Logger.log("Error while saving fcmid on server",true);
		}
	};
}
