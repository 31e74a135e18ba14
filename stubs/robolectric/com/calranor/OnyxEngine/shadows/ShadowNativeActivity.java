/*
 * Stand-in for the engine's native code: NativeActivity.onCreate runs Activity.onCreate only, as
 * the engine's native library, which NativeActivity would load there, does not exist here.
 */
package com.calranor.OnyxEngine.shadows;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
	@RealObject
	private NativeActivity m_realActivity;

	@Implementation
	protected void onCreate(Bundle a_savedInstanceState)
	{
		reflector(ActivityReflector.class, m_realActivity).onCreate(a_savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector
	{
		@Direct
		void onCreate(Bundle a_savedInstanceState);
	}
}
