/*
 * Bridges an Android native activity to a native engine: it forwards touch gestures, key presses
 * and typed text to static native callbacks, and exposes device queries that native code can call
 * back into. onCreate checks the bundled assets and may launch an expansion-file download activity
 * before the engine is ready. The public static IsEngineInitialized flag gates every native
 * gesture call, and it also switches dispatchKeyEvent between full key forwarding and
 * back-key-only handling. The nested listener keeps drag and pinch state between touch events, and
 * onTouchEvent decides which detector sees each event.
 */
package com.calranor.OnyxEngine;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class OnyxActivity extends NativeActivity {
	private static final String LOG_TAG = "onyx";
	
	/**
	 * Set in onCreate when the asset root lists an entry named "gamedata"; native code reads it
	 * through isDataEmbeddedInApk.
	 */
	private boolean 				m_isDataEmbeddedInApk = false;
	/**
	 * Set only when onCreate starts the downloader; onNewIntent uses it to start the downloader
	 * again while the engine is not yet initialized.
	 */
	private boolean					m_isExpansionDownloadStarted = false;
	private boolean                 m_enableExpansionDownload = false;
	
	private OnyxGestureListener 	m_gestureListener;
	private GestureDetector 		m_gestureDetector;
	private ScaleGestureDetector	m_scaleGestureDetector;
	
	/**
	 * Read by key and gesture handling; until it is true, gesture callbacks do not call native
	 * code and the back key only sends the task to the background.
	 */
	public static boolean IsEngineInitialized = false;
	
	/**
	 * A single text field and dialog are built once in onCreate and reused by each showInputText
	 * call.
	 */
	private EditText 				m_inputTextView;
	private AlertDialog             m_inputTextDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_gestureListener = new OnyxGestureListener();
		m_gestureDetector = new GestureDetector(this, m_gestureListener);
		m_scaleGestureDetector = new ScaleGestureDetector(this, m_gestureListener);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Check if data are embedded in the apk.
		// If true, we do nothing otherwise we launch the expansion file downloader.
		AssetManager assetManager = getAssets();
		try
		{
			// list("") returns the names at the asset root, so both checks below look only at
			// top-level entries.
			String[] fileNames = assetManager.list("");
			m_isDataEmbeddedInApk = Arrays.asList(fileNames).contains("gamedata");
			m_enableExpansionDownload = Arrays.asList(fileNames).contains("EnableExpansion.cfg");
		}
		catch (IOException e) 
		{
			// On failure the data counts as not embedded; m_enableExpansionDownload keeps its
			// false default, so no download is started.
			m_isDataEmbeddedInApk = false;
		}
		
		// The downloader starts only when all three hold: no embedded data, the enable file is
		// present, and the expansion files are not yet delivered.
		if ((!m_isDataEmbeddedInApk) && (m_enableExpansionDownload) && (!ExpansionHelper.expansionFilesDelivered(this)))
		{
			m_isExpansionDownloadStarted = true;
			// Start the expansion file downloader activity
			Intent notifierIntent = new Intent(this, ExpansionDownloaderActivity.class);
			startActivity(notifierIntent);
		}				
		
		//Init pop-up to enter text
		m_inputTextView = new EditText(this);		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(m_inputTextView);
		builder.setTitle("#Title");
		builder.setMessage("#Message");
		// Clicking the positive button closes the dialog, and the dismiss listener below then
		// forwards the text.
		builder.setPositiveButton("#Button", new DialogInterface.OnClickListener()
		{   
			@Override
		    public void onClick (DialogInterface dialog, int which)
		    {		    	
		    }
		});   
			
		m_inputTextDialog = builder.create();
		m_inputTextView.setOnKeyListener(new View.OnKeyListener() 
		{

			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_ENTER)
					{																
						// Enter closes the dialog, which fires the dismiss listener, so the typed
						// text reaches native code.
						m_inputTextDialog.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		
		m_inputTextDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			public void onDismiss(DialogInterface dialog)
			{
				// Each char of the final text is sent to native code as a separate key press, so
				// entering "ab" produces onKeyPressed('a') and then onKeyPressed('b').
				String text = m_inputTextView.getText().toString();
				int count = text.length();
				for (int i = 0; i < count; i++)
				{
					char letter = text.charAt(i);
					onKeyPressed(letter);
				}				
			}
		});
		onCreateFinished();
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		// A new intent arriving before the engine is ready brings the downloader back to the
		// front, but only if onCreate started it.
		if (m_isExpansionDownloadStarted && !(IsEngineInitialized))
		{
			Intent notifierIntent = new Intent(this, ExpansionDownloaderActivity.class);
			startActivity(notifierIntent);
		}
	}
	
	@Override
	protected void onStart()
	{
	  super.onStart();
	  FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{				
		// The scale detector always sees the event first; while a pinch is in progress, the tap,
		// scroll and fling detector is skipped and any running drag is closed, so the two gestures
		// never report at the same time.
		m_scaleGestureDetector.onTouchEvent(event);
		if (!m_scaleGestureDetector.isInProgress())
		{
			m_gestureDetector.onTouchEvent(event);				
			// Fed after the gesture detector so that a finger lift can close a drag that onScroll
			// left in the Changed state.
			m_gestureListener.onTouchEvent(event);
		}
		else
		{
			m_gestureListener.cancelDrag();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (IsEngineInitialized)
		{	 
		    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
		    {
		    	if (event.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN)
		    	{
		    		// For a repeated key the event carries the repeat count, so a key repeated
		    		// three times sends three presses.
		    		for (int i = 0; i < event.getRepeatCount(); ++i)
		    		{
		    			// Delete maps to char 8 (backspace); other keys send their Unicode char,
		    			// cast to a 16-bit char.
		    			char key =  
		    					(event.getKeyCode() == KeyEvent.KEYCODE_DEL) ?
		    							(char)8 : (char)event.getUnicodeChar();
		    			onKeyPressed(key);
		    		}	    		
		    	}
		    	else
		    	{
		    		String charactersString = event.getCharacters();
		    		
		    		// When the key code is unknown, the text comes from getCharacters(); surrogate
		    		// halves are dropped because the native callback takes one 16-bit char, so
		    		// characters outside the Basic Multilingual Plane are skipped.
		    		for (int i = 0; i < charactersString.length(); ++i)
		    		{
		    			char c = charactersString.charAt(i);
	    				if (!Character.isLowSurrogate(c) && !Character.isHighSurrogate(c))
	    				{
	    					onKeyPressed(c);
	    				}
		    		}
		    	}
		    }
		    else if ((event.getAction() == KeyEvent.ACTION_DOWN)
		    		&& (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT)
		    		&& (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT))
		    {
		    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		    	{
		    		handleBackKey();		    		
		    		return true;
		    	}
			    	
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// Enter hides the soft keyboard and is consumed, so native code never receives
					// it as a key press.
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					return true;
				}
				
				// Hiding menu button 
				if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				{
					// Consuming the menu key keeps it from both native code and the system.
					return true;
				}
				
				char key = (event.getKeyCode() == KeyEvent.KEYCODE_DEL) ?
						(char)8 : (char)event.getUnicodeChar();
				onKeyPressed(key);
		    }
		}
		else
		{
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
		    	&& (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_LEFT)
		    	&& (event.getKeyCode() != KeyEvent.KEYCODE_SHIFT_RIGHT))
			{
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					// Before the engine is initialized, back sends the task to the background
					// instead of reaching native code or the default handling.
					moveTaskToBack(true);	
					return true;
				}
			}
		}
		// Events not consumed above, including key-up events, still go to the default handling.
		return super.dispatchKeyEvent(event);
	}
	
	public void showInputText(final String text, final String title, final String message, final String button, final boolean passwordMode)
	{
		// The dialog work is posted to the decor view's handler, so it runs on that handler's
		// thread whatever thread calls this method.
		getWindow().getDecorView().getHandler().post(new Runnable() 
		{
		    @Override
		    public void run()
			{
		    	m_inputTextView.setEllipsize(TextUtils.TruncateAt.END);
		    	m_inputTextView.setSingleLine();
		    	m_inputTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);		    			  
		    	// The button label also serves as the keyboard's action label.
		    	m_inputTextView.setImeActionLabel(button, KeyEvent.KEYCODE_ENTER);
		    	   
		    	if (passwordMode)
		    	{
		    		m_inputTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    		// In password mode the input type is set after the transformation method, so
		    		// the field both masks its text and uses the password variation.
		    		m_inputTextView.setInputType(
		    				InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    	}
		    	else
		    	{
		    		m_inputTextView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		    		m_inputTextView.setInputType(InputType.TYPE_CLASS_TEXT);
		    	}
		    	
		    	m_inputTextView.setText(text);
		    	// Selecting the prefilled text means the first keystroke replaces it.
		    	m_inputTextView.selectAll();
		    	
		    	m_inputTextDialog.setTitle(title);
		    	m_inputTextDialog.setMessage(message);
		    	// Setting the button again here replaces its label with the caller's text for each
		    	// showing.
		    	m_inputTextDialog.setButton(AlertDialog.BUTTON_POSITIVE, button,
		    		new DialogInterface.OnClickListener() 
		    	{
					@Override
					public void onClick(DialogInterface dialog, int which)
	                {
	                                 
	                }			
				});
		    	
		    	m_inputTextDialog.show();
		    	// Focus is requested after show() so that the field inside the visible dialog
		    	// takes keyboard input.
		    	m_inputTextView.setFocusableInTouchMode(true);
		    	m_inputTextView.requestFocus();		    	
		    }
		});
	}
		
	//---------------------------------------------------------------------------------------------
	// Methods callable from native code
	//---------------------------------------------------------------------------------------------
	
	@SuppressWarnings("unused")
	public boolean isDataEmbeddedInApk()
	{
		return m_isDataEmbeddedInApk;
	}
	
	@SuppressWarnings("unused")
	public boolean isExpansionDownloadStarted()
	{
		return m_isExpansionDownloadStarted;
	}
	
	@SuppressWarnings("unused")
	public void exit()
	{
	    // Ends the process outright instead of finishing the activity.
	    android.os.Process.killProcess(android.os.Process.myPid()) ;		
	}
	
	public String getNativeLocale()
	{
		// Returns only the language code of the configuration locale, with no region.
		return getResources().getConfiguration().locale.getLanguage();
	}
	
	@SuppressWarnings("unused")
	public void forceGoToBackground()
	{
		moveTaskToBack(true);
	}	
	
	@SuppressWarnings("unused")
	public boolean isOn3G() {
	    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    // True when a mobile network exists and is connected or connecting; devices without a
	    // mobile network report false.
	    return (mobileNetworkInfo != null) ? mobileNetworkInfo.isConnectedOrConnecting() : false;
	} 
	
	@SuppressWarnings("unused")
	public void openUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);	
	} 
	
	@SuppressWarnings("unused")
	public boolean isTablet() {
		try {
			   // Compute screen size
			   DisplayMetrics dm = getResources().getDisplayMetrics();
			   // Physical size in inches. For example, 1920 by 1200 pixels at 240 dpi on both axes
			   // gives 8 by 5 inches, and the diagonal sqrt(64 + 25) is about 9.43, which passes
			   // the 6-inch test.
			   float screenWidth  = dm.widthPixels / dm.xdpi;
			   float screenHeight = dm.heightPixels / dm.ydpi;
			   double size = Math.sqrt(Math.pow(screenWidth, 2) +
			                           Math.pow(screenHeight, 2));
			   boolean tablet = size >= 6;
			   // Compute screen layout
			   int screenLayout = getResources().getConfiguration().screenLayout;
			   boolean largeScreenLayout = 
					   (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			   return tablet && largeScreenLayout;
			} catch(Throwable t) {
			   return false;
			}
	}
	
	@SuppressWarnings("unused")
	public String getModel() {		
		return Build.MODEL;	
	} 
	
	@SuppressWarnings("unused")
	public int getNativeSampleRate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			try {
				AudioManager am = (AudioManager)getSystemService(OnyxActivity.AUDIO_SERVICE);			
				// Both the property key and getProperty are looked up by reflection, and the key's
				// value is passed to getProperty.
				Field sampleRateKeyField = am.getClass().getDeclaredField("PROPERTY_OUTPUT_SAMPLE_RATE");
				Method getPropertyMethod = am.getClass().getMethod("getProperty", String.class);

				if (sampleRateKeyField != null && getPropertyMethod != null)
				{							
					return Integer.parseInt((String)getPropertyMethod.invoke(am, sampleRateKeyField.get(am)));
				}
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
		// Returned when the API level is below 17, or when the lookup, invocation or integer parse
		// throws.
		return 48000;
	} 
	
	//---------------------------------------------------------------------------------------------
	// Native methods
	//---------------------------------------------------------------------------------------------
	private static native void onCreateFinished();
	private static native void onKeyPressed(char key);
	private static native void handleBackKey();
	private static native void onSingleTapDetected(float X, float Y);
	private static native void onDoubleTapDetected(float X, float Y);
	private static native void onLongPressDetected(float X, float Y);
	private static native void onSwipeDetected(float X, float Y, int direction);
	private static native void onPinchDetected(float X, float Y, float scale, int state);
	private static native void onDragDetected(float X1, float Y1, float X2, float Y2, int state);
		
	//---------------------------------------------------------------------------------------------
	// Custom gesture detector
	//---------------------------------------------------------------------------------------------
	class OnyxGestureListener extends GestureDetector.SimpleOnGestureListener
									implements ScaleGestureDetector.OnScaleGestureListener
	{		
		/**
		 * These numeric codes are passed to native code, so their values must match what the
		 * native side expects.
		 */
		private static final int SwipeGestureDirection_Right = 0;
		private static final int SwipeGestureDirection_Left  = 1;
		private static final int SwipeGestureDirection_Up    = 2;
		private static final int SwipeGestureDirection_Down  = 3;	
		
		private static final int GestureState_Possible = 0;
		private static final int GestureState_Began = 1;
		private static final int GestureState_Changed = 2;
		private static final int GestureState_Ended = 3;
		private static final int GestureState_Cancelled = 4;
		private static final int GestureState_Failed = 5;
		
		/**
		 * Drag state: onDown sets Began, the first onScroll reports Began and moves to Changed, a
		 * lift reports Ended, and a pinch sets Cancelled.
		 */
		private int   m_gestureState;
		/**
		 * Drag start point (X1, Y1) and latest point (X2, Y2), both in view coordinates.
		 */
		private float m_X1, m_X2, m_Y1, m_Y2;
		private float m_scaleFactor;
		
		public OnyxGestureListener()
		{
			m_gestureState = GestureState_Ended;
			m_X1 = m_X2 = m_Y1 = m_Y2 = 0.0f;
			m_scaleFactor = 1.0f;
		}		
		
		public void onTouchEvent(MotionEvent event)
		{			
			// This compares the raw action, so only a lift reported as ACTION_UP closes the drag
			// here.
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (m_gestureState == GestureState_Changed)
				{
					if (IsEngineInitialized)
					{
						onDragDetected(m_X1, m_Y1, m_X2, m_Y2,GestureState_Ended);
					}
					m_gestureState = GestureState_Ended;
				}	
			}
		}
		
		public void cancelDrag()
		{
			if (m_gestureState == GestureState_Changed)
			{
				if (IsEngineInitialized)
				{
					onDragDetected(m_X1, m_Y1, m_X2, m_Y2, GestureState_Ended);
				}
			}
			// Set even when no drag was running, so the next scroll after a pinch starts a fresh
			// drag.
			m_gestureState = GestureState_Cancelled;	
		}
		
		@Override
		public boolean onDown(MotionEvent event)
		{
			m_gestureState = GestureState_Began;
			return true;
		}		
		
		@Override
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// A scroll after a finished drag, with no new onDown since, is ignored and not
			// consumed.
			if (m_gestureState == GestureState_Ended)
			{
				return false;
			}
			
			m_X2 = e2.getX(); m_Y2 = e2.getY();
			if (m_gestureState == GestureState_Began)
			{
				m_X1 = e1.getX(); m_Y1 = e1.getY();				
			}
			else
			{
				if (m_gestureState == GestureState_Cancelled)
				{
					m_gestureState = GestureState_Began;
					// After a pinch, the drag restarts at the current finger position and is
					// reported as Began instead of reusing the old start.
					m_X1 = m_X2; m_Y1 = m_Y2;
				}
			}
			if (IsEngineInitialized)
			{
				// Native code receives Began on the first scroll of a drag and Changed on every
				// later one, because the state is set to Changed just after this call.
				onDragDetected(m_X1, m_Y1, m_X2, m_Y2, m_gestureState);
			}
			m_gestureState = GestureState_Changed;
			return true;
		}
		
		@Override
		public void onLongPress (MotionEvent event)
		{
			if (IsEngineInitialized)
			{
				onLongPressDetected(event.getX(), event.getY());
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{		
			int direction;
			// The larger velocity axis picks the direction; for example velocityX = -900 and
			// velocityY = 300 gives Left, and a tie goes to the vertical axis.
			if (Math.abs(velocityX) > Math.abs(velocityY))
			{				
				direction = (velocityX < 0) ? SwipeGestureDirection_Left : SwipeGestureDirection_Right;
			}
			else
			{
				direction = (velocityY < 0) ? SwipeGestureDirection_Up   : SwipeGestureDirection_Down;
			}
			if (IsEngineInitialized)
			{
				onSwipeDetected(e2.getX(), e2.getY(), direction);
			}
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent event) 
		{
			if (IsEngineInitialized)
			{
				onDoubleTapDetected(event.getX(), event.getY());
			}
			return true;
		} 		
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) 
		{
			if (IsEngineInitialized)
			{
				onSingleTapDetected(event.getX(), event.getY());
			}
			return true;
		}
		
		// -- ScaleGestureDetector.OnScaleGestureListener interface implementation
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			// The scale is cumulative over the whole pinch; for example, a starting factor of 1.0
			// followed by two steps of 1.1 reports 1.21.
			m_scaleFactor *= detector.getScaleFactor();
			if (IsEngineInitialized)
			{
				onPinchDetected(detector.getFocusX(), detector.getFocusY(), m_scaleFactor, GestureState_Changed);
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) 
		{
			// A new pinch resets the running product to the detector's current factor instead of
			// carrying over the previous pinch.
			m_scaleFactor = detector.getScaleFactor();
			if (IsEngineInitialized)
			{
				onPinchDetected(detector.getFocusX(), detector.getFocusY(), m_scaleFactor, GestureState_Began);
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) 
		{
			// The last step is folded in before Ended is reported, so native code receives the
			// final cumulative scale.
			m_scaleFactor *= detector.getScaleFactor();		
			if (IsEngineInitialized)
			{
				onPinchDetected(detector.getFocusX(), detector.getFocusY(), m_scaleFactor, GestureState_Ended);
			}
		}
	}
}
