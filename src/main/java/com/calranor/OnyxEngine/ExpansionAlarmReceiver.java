package com.calranor.OnyxEngine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Named by ExpansionDownloaderService.getAlarmReceiverClassName(). When the alarm the service set
 * while waiting for the network fires, the download service is started again.
 */
public class ExpansionAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context a_context, Intent a_intent)
	{
		ExpansionDownloaderActivity.startDownloadService(a_context);
	}
}
