/*
 * Wraps a context and, on construction, creates two high-importance channels: "default", green and
 * private on the lock screen, and "second", blue and public. getNotification1 builds for the
 * primary channel with a tap action that opens Activity_FrontPage. getNotification2 builds for the
 * secondary channel with no tap action. notify posts either builder through a lazily fetched
 * NotificationManager.
 */
package com.priletia.vmspreschool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

class NotificationHelper extends ContextWrapper {

	public static final String PRIMARY_CHANNEL="default";
	public static final String SECONDARY_CHANNEL="second";  // we user  both channel or more than on Channel;
	private NotificationManager manager;  //Notification Manager bhandle kane vala class;


	public NotificationHelper(Context base) {
		super(base);

		// Both channels show the same user-visible name and differ only in light colour and
		// lock-screen visibility.
		NotificationChannel channel1=new NotificationChannel(PRIMARY_CHANNEL,"VMS PARENT",NotificationManager.IMPORTANCE_HIGH);
		channel1.setLightColor(Color.GREEN);
		channel1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		getManager().createNotificationChannel(channel1);

		NotificationChannel channel2=new NotificationChannel(SECONDARY_CHANNEL,"VMS PARENT",NotificationManager.IMPORTANCE_HIGH);
		channel2.setLightColor(Color.BLUE);
		channel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		getManager().createNotificationChannel(channel2);

	}

	public Notification.Builder getNotification1(String title, String body, Context ctx)
	{
		Intent startactivity=new Intent(ctx,Activity_FrontPage.class);
		PendingIntent contentIntenet;
		// From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
		// added there.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S)
		{	contentIntenet= PendingIntent.getActivity(ctx,0,startactivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			contentIntenet= PendingIntent.getActivity(ctx,0,startactivity, PendingIntent.FLAG_UPDATE_CURRENT);
		}


		// The builder is returned unbuilt, so callers can adjust it before passing it to notify.
		return  new Notification.Builder(getApplicationContext(),PRIMARY_CHANNEL).setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(true)
				.setContentIntent(contentIntenet)
				.setSmallIcon(getSmallIcon())
				.setAutoCancel(true);

	}

	public Notification.Builder getNotification2(String title, String body)
	{
		return  new Notification.Builder(getApplicationContext(),SECONDARY_CHANNEL).setContentTitle(title)
				.setContentText(body)
				.setSmallIcon(getSmallIcon())
				.setAutoCancel(true);

	}
	/**
	 * Posting again with the same id i replaces the notification already shown under that id.
	 */
	public void notify(int i,Notification.Builder notification){
		getManager().notify(i,notification.build());

	}
	private int getSmallIcon() {
		return R.drawable.parent_small;
	}

	/**
	 * Fetched once and cached, so the constructor and notify share one manager.
	 */
	private NotificationManager getManager() {
		if(manager==null)
		{
			manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return manager;
	}


}
