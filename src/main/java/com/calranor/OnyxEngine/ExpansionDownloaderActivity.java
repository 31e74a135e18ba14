package com.calranor.OnyxEngine;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Opened by OnyxActivity when the expansion files are missing. It starts ExpansionDownloaderService
 * through the downloader library, shows each state the service reports while it is visible, and
 * brings the game back once the download completes.
 */
public class ExpansionDownloaderActivity extends Activity implements IDownloaderClient
{
	private IStub		m_downloaderClientStub;
	private TextView	m_statusText;
	
	/**
	 * Asks the library to start the download service, with the intent that brings the game back.
	 * ExpansionAlarmReceiver starts it again the same way.
	 */
	static int startDownloadService(Context a_context)
	{
		Intent gameIntent = new Intent(a_context, OnyxActivity.class);
		gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(a_context, 0, gameIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return DownloaderClientMarshaller.startDownloadServiceIfRequired(a_context, pendingIntent, ExpansionDownloaderService.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionDownloaderService.class);
		if (startDownloadService(this) == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
		{
			finish();
			return;
		}
		setContentView(R.layout.expansion_downloader);
		m_statusText = findViewById(R.id.statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		m_downloaderClientStub.connect(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		m_downloaderClientStub.disconnect(this);
	}
	
	@Override
	public void onDownloadStateChanged(int a_newState)
	{
		switch (a_newState)
		{
			case STATE_PAUSED_NETWORK_UNAVAILABLE:
				m_statusText.setText(R.string.state_paused_network_unavailable);
				break;
			case STATE_FAILED_UNLICENSED:
				m_statusText.setText(R.string.state_failed_unlicensed);
				break;
			case STATE_COMPLETED:
				m_statusText.setText(R.string.state_completed);
				startActivity(new Intent(this, OnyxActivity.class));
				finish();
				break;
		}
	}
}
