/*
 * Stand-in for the Google Play downloader library: connects a client to the download service's
 * state reports.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub
{
	void connect(Context a_context);

	void disconnect(Context a_context);
}
