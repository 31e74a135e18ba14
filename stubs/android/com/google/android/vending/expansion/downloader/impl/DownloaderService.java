/*
 * Stand-in for the Google Play downloader library's download service. With no network it waits
 * and sets an alarm for the app's alarm receiver; with one it runs the licence check, whose
 * server, standing in for Google Play's, refuses every app: nothing is ever downloaded.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
	private static final long NETWORK_RETRY_DELAY_MS = 60 * 1000;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent a_intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent a_intent, int a_flags, int a_startId)
	{
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
		{
			Intent alarmIntent = new Intent();
			alarmIntent.setClassName(this, getAlarmReceiverClassName());
			PendingIntent alarm = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NETWORK_RETRY_DELAY_MS, alarm);
			reportState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
		}
		else
		{
			reportState(checkLicence(getPublicKey(), getSALT()));
		}
		stopSelf(a_startId);
		return START_NOT_STICKY;
	}

	// The licence server's stand-in: it refuses every key and salt.
	private int checkLicence(String a_publicKey, byte[] a_salt)
	{
		return IDownloaderClient.STATE_FAILED_UNLICENSED;
	}

	private void reportState(int a_state)
	{
		Intent report = new Intent(DownloaderClientMarshaller.ACTION_DOWNLOAD_STATE);
		report.setPackage(getPackageName());
		report.putExtra(DownloaderClientMarshaller.EXTRA_STATE, a_state);
		sendBroadcast(report);
	}
}
