/*
 * Stand-in for Flurry's analytics agent: no served version has onStartSession(Context, String).
 * It only keeps which session is open; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent
{
	private static Context s_sessionContext;

	public static void onStartSession(Context a_context, String a_apiKey)
	{
		s_sessionContext = a_context;
	}

	public static void onEndSession(Context a_context)
	{
		if (s_sessionContext == a_context)
		{
			s_sessionContext = null;
		}
	}
}
