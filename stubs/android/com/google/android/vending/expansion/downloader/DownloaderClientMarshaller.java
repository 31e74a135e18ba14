/*
 * Stand-in for the Google Play downloader library, client side: starts the download service and
 * hands its state reports, sent as broadcasts within the app, to a connected client.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static final String ACTION_DOWNLOAD_STATE = "com.google.android.vending.expansion.downloader.DOWNLOAD_STATE";
	public static final String EXTRA_STATE = "state";
	private static final String EXTRA_PENDING_INTENT = "pendingIntent";

	/**
	 * A download is required as long as nothing was licensed and delivered. The licence server's
	 * stand-in licenses nothing, so the service is always started.
	 */
	public static int startDownloadServiceIfRequired(Context a_context, PendingIntent a_notificationClient, Class<?> a_serviceClass)
	{
		Intent intent = new Intent(a_context, a_serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, a_notificationClient);
		a_context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient a_client, Class<?> a_serviceClass)
	{
		final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context a_context, Intent a_intent)
			{
				a_client.onDownloadStateChanged(a_intent.getIntExtra(EXTRA_STATE, 0));
			}
		};
		return new IStub()
		{
			public void connect(Context a_context)
			{
				a_context.registerReceiver(receiver, new IntentFilter(ACTION_DOWNLOAD_STATE));
			}

			public void disconnect(Context a_context)
			{
				a_context.unregisterReceiver(receiver);
			}
		};
	}
}
