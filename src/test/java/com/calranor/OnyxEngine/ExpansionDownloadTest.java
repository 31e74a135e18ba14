/*
 * Drives the expansion download flow under Robolectric. The game is launched, and the downloader
 * screen is built from the intent the game started. The download service that screen asked for is
 * then run by hand, because started services are only recorded. The service's state broadcasts
 * reach the screen once the main looper is idled, and each test checks the resulting status text.
 * With a network the licence check is refused; without one, an alarm for ExpansionAlarmReceiver is
 * set, and firing it starts the service again.
 */
package com.calranor.OnyxEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.calranor.OnyxEngine.shadows.ShadowOnyxActivity;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest
{
	private final Application m_application = RuntimeEnvironment.getApplication();

	@Before
	public void resetEngine()
	{
		// The shadow's recorded state is held statically and would otherwise carry over from one
		// test to the next.
		ShadowOnyxActivity.reset();
	}

	// Opens the downloader screen from the intent that the launched game sent.
	private ExpansionDownloaderActivity openDownloader()
	{
		// A fresh launch has no main expansion file, so the first activity the game starts is
		// expected to be the downloader.
		Intent downloaderIntent = shadowOf(OnyxActivityTest.launch().get()).getNextStartedActivity();
		assertEquals(ExpansionDownloaderActivity.class.getName(), downloaderIntent.getComponent().getClassName());
		// setup() runs onCreate, which requests the service, and onStart, which connects the stub
		// so that state broadcasts reach this screen.
		return Robolectric.buildActivity(ExpansionDownloaderActivity.class, downloaderIntent).setup().get();
	}

	// Plays Android: runs the service that was asked for and hands its state reports on.
	private void runRequestedService()
	{
		// getNextStartedService removes the intent from the recorded queue, so a later call sees
		// only services started after this one.
		Intent serviceIntent = shadowOf(m_application).getNextStartedService();
		assertEquals(ExpansionDownloaderService.class.getName(), serviceIntent.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1; the service broadcasts its state
		// before stopping itself.
		Robolectric.buildService(ExpansionDownloaderService.class, serviceIntent).create().startCommand(0, 1);
		// Idling delivers the queued broadcast to the receiver the screen registered in onStart.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String status(ExpansionDownloaderActivity a_activity)
	{
		return ((TextView)a_activity.findViewById(R.id.statusText)).getText().toString();
	}

	@Test
	public void launchOpensTheDownloaderOnlyWhileTheMainFileIsMissing() throws Exception
	{
		OnyxActivity activity = OnyxActivityTest.launch().get();
		assertTrue(activity.isExpansionDownloadStarted());
		assertFalse(activity.isDataEmbeddedInApk());
		assertEquals(ExpansionDownloaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The main file for version code 11 is created empty on mounted storage. At zero bytes it
		// has the expected size, so the next launch finds it delivered and opens no downloader.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File mainFile = new File(Helpers.generateSaveFileName(m_application, "main.11.com.calranor.OnyxEngine.obb"));
		mainFile.getParentFile().mkdirs();
		mainFile.createNewFile();
		activity = OnyxActivityTest.launch().get();
		assertFalse(activity.isExpansionDownloadStarted());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void downloaderShowsTheRefusedLicenceCheck()
	{
		ExpansionDownloaderActivity downloader = openDownloader();
		// With the default network in place, the service goes straight to the licence check, which
		// reports STATE_FAILED_UNLICENSED.
		runRequestedService();

		assertEquals(m_application.getString(R.string.state_failed_unlicensed), status(downloader));
	}

	@Test
	public void withoutNetworkTheServiceWaitsForTheAlarmReceiver()
	{
		// Without an active network, the service sets the retry alarm and reports the pause
		// instead of checking the licence.
		shadowOf((ConnectivityManager)m_application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ExpansionDownloaderActivity downloader = openDownloader();
		runRequestedService();
		assertEquals(m_application.getString(R.string.state_paused_network_unavailable), status(downloader));

		ShadowAlarmManager alarms = shadowOf((AlarmManager)m_application.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm's PendingIntent targets the class the service got from
		// getAlarmReceiverClassName.
		assertEquals(ExpansionAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Firing broadcasts to ExpansionAlarmReceiver, and idling runs its onReceive, which starts
		// the service again. runRequestedService already took the first start off the queue, so
		// the start found here is the restart.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ExpansionDownloaderService.class.getName(), shadowOf(m_application).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void newIntentReopensTheDownloaderOnlyWhileTheEngineIsDown()
	{
		OnyxActivity activity = OnyxActivityTest.launch().get();
		// Drops the downloader start left by launch, so each check below sees only what
		// onNewIntent started.
		shadowOf(activity).clearNextStartedActivities();

		// IsEngineInitialized is a static flag, set directly here to choose which branch
		// onNewIntent takes.
		OnyxActivity.IsEngineInitialized = false;
		activity.onNewIntent(new Intent(activity, OnyxActivity.class));
		assertEquals(ExpansionDownloaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		OnyxActivity.IsEngineInitialized = true;
		activity.onNewIntent(new Intent(activity, OnyxActivity.class));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void completedDownloadBringsTheGameBack()
	{
		ExpansionDownloaderActivity downloader = openDownloader();
		// Called directly because the service shown never reports completion.
		downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);

		assertEquals(OnyxActivity.class.getName(), shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
		assertTrue(downloader.isFinishing());
	}
}
