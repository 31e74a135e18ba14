/*
 * Stand-in for the engine's native code: OnyxActivity's native methods record each call, in order,
 * with its arguments, where tests read it; onCreateFinished brings the engine up, as the native side
 * does.
 */
package com.calranor.OnyxEngine.shadows;

import com.calranor.OnyxEngine.OnyxActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(OnyxActivity.class)
public class ShadowOnyxActivity extends ShadowNativeActivity
{
	/** Each call that reached the engine, as name[arguments]; a char is given as its code. */
	public static final List<String> s_engineCalls = new ArrayList<String>();

	static void record(String a_name, Object... a_arguments)
	{
		s_engineCalls.add(a_name + Arrays.asList(a_arguments));
	}

	// Robolectric runs no resetter of a shadow listed in robolectric.properties: each test calls this first.
	public static void reset()
	{
		s_engineCalls.clear();
		OnyxActivity.IsEngineInitialized = false;
	}

	@Implementation
	protected static void onCreateFinished()
	{
		record("onCreateFinished");
		OnyxActivity.IsEngineInitialized = true;
	}

	@Implementation
	protected static void onKeyPressed(char a_key)
	{
		record("onKeyPressed", (int)a_key);
	}

	@Implementation
	protected static void handleBackKey()
	{
		record("handleBackKey");
	}

	@Implementation
	protected static void onSingleTapDetected(float a_x, float a_y)
	{
		record("onSingleTapDetected", a_x, a_y);
	}

	@Implementation
	protected static void onDoubleTapDetected(float a_x, float a_y)
	{
		record("onDoubleTapDetected", a_x, a_y);
	}

	@Implementation
	protected static void onLongPressDetected(float a_x, float a_y)
	{
		record("onLongPressDetected", a_x, a_y);
	}

	@Implementation
	protected static void onSwipeDetected(float a_x, float a_y, int a_direction)
	{
		record("onSwipeDetected", a_x, a_y, a_direction);
	}

	@Implementation
	protected static void onPinchDetected(float a_x, float a_y, float a_scale, int a_state)
	{
		record("onPinchDetected", a_x, a_y, a_scale, a_state);
	}

	@Implementation
	protected static void onDragDetected(float a_x1, float a_y1, float a_x2, float a_y2, int a_state)
	{
		record("onDragDetected", a_x1, a_y1, a_x2, a_y2, a_state);
	}
}
