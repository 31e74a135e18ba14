/*
 * Tests OnyxActivity's bridge to the engine: launch and lifecycle, touch gestures, keys, the text
 * input dialog, device queries and the actions the engine asks for. Calls that reach the engine
 * are read back from ShadowOnyxActivity.s_engineCalls as strings such as "onKeyPressed[97]". Most
 * tests therefore clear that list after launch, feed in input, and compare the list. launch() is
 * also used by the package's other tests. The static IsEngineInitialized flag is set by hand to
 * exercise the paths taken before the engine is up.
 */
package com.calranor.OnyxEngine;

import static com.calranor.OnyxEngine.shadows.ShadowOnyxActivity.s_engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;


import com.calranor.OnyxEngine.shadows.ShadowOnyxActivity;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnyxActivityTest
{
	@Before
	public void resetEngine()
	{
		ShadowOnyxActivity.reset();
	}

	// Builds OnyxActivity from the launcher intent and brings it up as Android does.
	static ActivityController<OnyxActivity> launch()
	{
		Context context = RuntimeEnvironment.getApplication();
		// Starting from the launcher intent gives the activity the same intent a home-screen
		// launch would.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<OnyxActivity> controller = Robolectric.buildActivity(OnyxActivity.class, launchIntent).setup();
		// Idling runs whatever the activity posted while starting, before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void launchReachesEngineKeepsScreenOnAndRunsAnalyticsSession()
	{
		ActivityController<OnyxActivity> controller = launch();
		OnyxActivity activity = controller.get();

		// Launch alone reaches the engine exactly once.
		assertEquals(Arrays.asList("onCreateFinished[]"), s_engineCalls);
		assertTrue(OnyxActivity.IsEngineInitialized);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// FlurryAgent keeps the open session only in a private static field, which is read here by
		// reflection.
		assertSame(activity, ReflectionHelpers.getStaticField(FlurryAgent.class, "s_sessionContext"));

		// Pausing and stopping ends the session. onEndSession clears the field only when given the
		// same context that started the session.
		controller.pause().stop();
		assertNull(ReflectionHelpers.getStaticField(FlurryAgent.class, "s_sessionContext"));
	}

	/**
	 * Down time of the gesture in progress. Each ACTION_DOWN sets it, and every later event
	 * carries it, two-finger ones included, so the detectors treat them all as one gesture.
	 */
	private static long s_downTime;

	// Hands one finger event at (a_x, a_y) to the activity as the window does, after a_delayMs.
	private static void touch(OnyxActivity a_activity, int a_action, float a_x, float a_y, long a_delayMs)
	{
		// Advancing the paused main looper also advances SystemClock, so a_delayMs is the time
		// since the previous event as the gesture detectors see it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(a_delayMs));
		long now = SystemClock.uptimeMillis();
		if (a_action == MotionEvent.ACTION_DOWN)
		{
			s_downTime = now;
		}
		a_activity.onTouchEvent(MotionEvent.obtain(s_downTime, now, a_action, a_x, a_y, 0));
	}

	// Hands a two-finger event, the fingers at a_x1 and a_x2 on the line y = 100.
	private static void touch2(OnyxActivity a_activity, int a_action, float a_x1, float a_x2)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Pointer ids 0 and 1 equal their indexes, so index 1 in an action's pointer index bits
		// means the second finger.
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++)
		{
			properties[i].id = i;
			coords[i].y = 100;
		}
		coords[0].x = a_x1;
		coords[1].x = a_x2;
		// After the pointer arrays come meta state and button state, both 0, then x and y
		// precision of 1, then device id, edge flags, source and flags, all 0.
		a_activity.onTouchEvent(MotionEvent.obtain(s_downTime, SystemClock.uptimeMillis(), a_action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Keeps, in order, only the recorded calls that start with a_prefix, for tests in which other
	 * gestures are reported too.
	 */
	private static List<String> calls(String a_prefix)
	{
		List<String> result = new ArrayList<String>();
		for (String call : s_engineCalls)
		{
			if (call.startsWith(a_prefix))
			{
				result.add(call);
			}
		}
		return result;
	}

	@Test
	public void tapsReachEngineWithTheirCoordinates()
	{
		OnyxActivity activity = launch().get();
		s_engineCalls.clear();

		// A tap, then 1000 ms later two quick taps, then after another 1000 ms a press held for
		// 1000 ms. The long pauses fall outside the double-tap window, so each sequence is judged
		// on its own. The held press outlasts the long-press timeout. The expected list has no
		// single tap for the pair's first tap.
		touch(activity, MotionEvent.ACTION_DOWN, 10, 20, 0);
		touch(activity, MotionEvent.ACTION_UP, 10, 20, 50);
		touch(activity, MotionEvent.ACTION_DOWN, 30, 40, 1000);
		touch(activity, MotionEvent.ACTION_UP, 30, 40, 50);
		touch(activity, MotionEvent.ACTION_DOWN, 30, 40, 50);
		touch(activity, MotionEvent.ACTION_UP, 30, 40, 50);
		touch(activity, MotionEvent.ACTION_DOWN, 50, 60, 1000);
		touch(activity, MotionEvent.ACTION_UP, 50, 60, 1000);

		assertEquals(Arrays.asList("onSingleTapDetected[10.0, 20.0]", "onDoubleTapDetected[30.0, 40.0]", "onLongPressDetected[50.0, 60.0]"), s_engineCalls);
	}

	@Test
	public void flingReportsDirectionOfTheFasterAxis()
	{
		OnyxActivity activity = launch().get();
		// Offsets from (400, 400); each swipe follows a 1000 ms pause and takes two 20 ms moves.
		float[][] moves = { { 300, 100 }, { -300, 100 }, { 100, -300 }, { -100, 300 } };
		for (float[] move : moves)
		{
			touch(activity, MotionEvent.ACTION_DOWN, 400, 400, 1000);
			touch(activity, MotionEvent.ACTION_MOVE, 400 + move[0] / 2, 400 + move[1] / 2, 20);
			touch(activity, MotionEvent.ACTION_UP, 400 + move[0], 400 + move[1], 20);
		}

		// Each report carries the end point and the direction of the larger offset. For example,
		// (300, 100) ends at (700, 500) with direction 0; a larger -x gives 1, -y gives 2 and +y
		// gives 3.
		assertEquals(Arrays.asList("onSwipeDetected[700.0, 500.0, 0]", "onSwipeDetected[100.0, 500.0, 1]",
				"onSwipeDetected[500.0, 100.0, 2]", "onSwipeDetected[300.0, 700.0, 3]"), calls("onSwipe"));
	}

	@Test
	public void dragBeginsChangesAndEndsWhenTheFingerLifts()
	{
		OnyxActivity activity = launch().get();
		s_engineCalls.clear();

		touch(activity, MotionEvent.ACTION_DOWN, 10, 10, 0);
		touch(activity, MotionEvent.ACTION_MOVE, 50, 10, 100);
		touch(activity, MotionEvent.ACTION_MOVE, 90, 10, 100);
		touch(activity, MotionEvent.ACTION_UP, 90, 10, 1000);

		// Each report holds the start point, the current point and a state: 1 begin, 2 change, 3
		// end. The end repeats the last point.
		assertEquals(Arrays.asList("onDragDetected[10.0, 10.0, 50.0, 10.0, 1]", "onDragDetected[10.0, 10.0, 90.0, 10.0, 2]",
				"onDragDetected[10.0, 10.0, 90.0, 10.0, 3]"), calls("onDrag"));
	}

	@Test
	public void pinchEndsTheDragAndAccumulatesItsScale()
	{
		OnyxActivity activity = launch().get();
		s_engineCalls.clear();

		// The first finger drags from (100, 100) to (200, 100) before the second finger goes down
		// at (400, 100).
		touch(activity, MotionEvent.ACTION_DOWN, 100, 100, 0);
		touch(activity, MotionEvent.ACTION_MOVE, 150, 100, 100);
		touch(activity, MotionEvent.ACTION_MOVE, 200, 100, 100);
		// Pointer index 1 in the action bits marks the second finger as the one going down.
		touch2(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 400);
		// The pinch is measured from here. Its focus is the midpoint, (100 + 400) / 2 = 250, and
		// its span is 300. It reports scale 1.0 with state 1 and then with state 2, and only after
		// that does the drag end, at its last point (200, 100).
		touch2(activity, MotionEvent.ACTION_MOVE, 100, 400);
		// A span of 450 over 300 gives scale 1.5, at focus (100 + 550) / 2 = 325.
		touch2(activity, MotionEvent.ACTION_MOVE, 100, 550);
		// A span of 675 over 450 is another factor of 1.5. The reported scale multiplies to 1.5 ×
		// 1.5 = 2.25, at focus 437.5.
		touch2(activity, MotionEvent.ACTION_MOVE, 100, 775);
		// Lifting the second finger ends the pinch with state 3, at the remaining finger's point
		// (100, 100) and the last scale, 2.25.
		touch2(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 775);
		touch(activity, MotionEvent.ACTION_UP, 100, 100, 20);

		// The lift that follows may also be taken as a fling.
		assertEquals(Arrays.asList("onDragDetected[100.0, 100.0, 150.0, 100.0, 1]", "onDragDetected[100.0, 100.0, 200.0, 100.0, 2]",
				"onPinchDetected[250.0, 100.0, 1.0, 1]", "onPinchDetected[250.0, 100.0, 1.0, 2]", "onDragDetected[100.0, 100.0, 200.0, 100.0, 3]",
				"onPinchDetected[325.0, 100.0, 1.5, 2]", "onPinchDetected[437.5, 100.0, 2.25, 2]",
				"onPinchDetected[100.0, 100.0, 2.25, 3]"), s_engineCalls.subList(0, 8));
	}

	@Test
	public void gesturesBeforeTheEngineIsUpReachNothing()
	{
		OnyxActivity activity = launch().get();
		// With the flag down, a tap, a swipe and a long press produce no engine calls at all.
		OnyxActivity.IsEngineInitialized = false;
		s_engineCalls.clear();

		touch(activity, MotionEvent.ACTION_DOWN, 10, 10, 0);
		touch(activity, MotionEvent.ACTION_UP, 10, 10, 50);
		touch(activity, MotionEvent.ACTION_DOWN, 10, 10, 1000);
		touch(activity, MotionEvent.ACTION_MOVE, 90, 10, 100);
		touch(activity, MotionEvent.ACTION_UP, 90, 10, 20);
		touch(activity, MotionEvent.ACTION_DOWN, 10, 10, 1000);
		touch(activity, MotionEvent.ACTION_UP, 10, 10, 1000);

		assertEquals(Arrays.asList(), s_engineCalls);
	}

	@Test
	public void keysSendTheirCharactersOnceTheEngineIsUp()
	{
		OnyxActivity activity = launch().get();
		s_engineCalls.clear();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// ACTION_MULTIPLE with a repeat count of 3 sends the character three times.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_B, 3));
		// A character-string event sends each character on its own. The expected list shows no
		// call for the surrogate pair between h and i.
		activity.dispatchKeyEvent(new KeyEvent(0, "h\uD83D\uDE00i", 0, 0));
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.getWindow().getDecorView(), 0);
		// Enter is consumed and hides the soft keyboard without reaching the engine.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// Menu is consumed without any engine call.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		assertEquals(Arrays.asList("onKeyPressed[97]", "onKeyPressed[8]", "onKeyPressed[98]", "onKeyPressed[98]", "onKeyPressed[98]",
				"onKeyPressed[104]", "onKeyPressed[105]", "handleBackKey[]"), s_engineCalls);
		// With the engine up, back goes to the engine instead of moving the task back.
		assertFalse(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void keysBeforeTheEngineIsUpOnlyLetBackMoveTheTaskBack()
	{
		OnyxActivity activity = launch().get();
		OnyxActivity.IsEngineInitialized = false;
		s_engineCalls.clear();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		// Back is still consumed: before the engine is up, it moves the task to the back itself.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertEquals(Arrays.asList(), s_engineCalls);
	}

	@Test
	public void inputTextDialogSendsItsTextWhenDismissed()
	{
		OnyxActivity activity = launch().get();
		s_engineCalls.clear();

		// The arguments are the initial text, the title, the message, the button label, and
		// whether the field hides its text.
		activity.showInputText("ab", "Name", "Your name?", "OK", false);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The later dialogs are checked through this same dialog and field, so the activity reuses
		// them between calls.
		EditText field = (EditText)shadowOf(dialog).getView();
		assertTrue(dialog.isShowing());
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		assertEquals("Your name?", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("ab", field.getText().toString());
		assertTrue(field.getTransformationMethod() instanceof SingleLineTransformationMethod);
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// On dismissal each character of the field is sent as a key: 'a' as 97 and 'b' as 98.
		assertEquals(Arrays.asList("onKeyPressed[97]", "onKeyPressed[98]"), s_engineCalls);

		activity.showInputText("c", "Password", "", "Go", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Enter in the field closes the dialog, which sends "c" as 99.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		activity.showInputText("", "Empty", "", "OK", false);
		shadowOf(Looper.getMainLooper()).idle();
		// An empty field sends nothing, so the list still ends at 99.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onKeyPressed[97]", "onKeyPressed[98]", "onKeyPressed[99]"), s_engineCalls);
	}

	@Test
	@Config(qualifiers = "fr")
	public void deviceQueriesOnAPhone()
	{
		OnyxActivity activity = launch().get();
		ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The "fr" qualifier sets the device locale.
		assertEquals("fr", activity.getNativeLocale());
		assertFalse(activity.isTablet());
		assertEquals(Build.MODEL, activity.getModel());
		assertEquals(48000, activity.getNativeSampleRate());
		// A mobile network that is still connecting already counts; with no mobile network info,
		// it doesn't.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		assertTrue(activity.isOn3G());
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(activity.isOn3G());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
	public void largeScreenOfSixInchesIsATablet()
	{
		// At mdpi a dp is one pixel at 160 dpi, so 1280 by 800 dp is 8 by 5 inches, about 9.4
		// inches across.
		assertTrue(launch().get().isTablet());
	}

	@Test
	public void actionsForTheEngine()
	{
		OnyxActivity activity = launch().get();

		// The URL leaves as an ACTION_VIEW intent that carries it as data.
		activity.openUrl("https://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
		activity.forceGoToBackground();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		activity.exit();
		// exit kills the app's own process; ShadowProcess records the kill instead of carrying it
		// out.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
