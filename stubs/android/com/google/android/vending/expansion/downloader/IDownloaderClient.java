/*
 * Stand-in for the Google Play downloader library: what a client of the download service is told.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient
{
	int STATE_COMPLETED = 1;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 2;
	int STATE_FAILED_UNLICENSED = 3;

	void onDownloadStateChanged(int a_newState);
}
