/*
 * Stand-in for Android's OBB storage service: mounting an OBB file that exists gives it an empty
 * mount folder of its own (its image is not read) and reports each state change to the listener
 * on the main looper, as the service does.
 */
package com.calranor.OnyxEngine.shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager
{
	// Raw OBB path to its mount folder.
	private static final Map<String, File> s_mountedObbs = new HashMap<String, File>();

	// Robolectric runs no resetter of a shadow listed in robolectric.properties: each test calls this first.
	public static void reset()
	{
		s_mountedObbs.clear();
	}

	@Implementation
	protected boolean mountObb(String a_rawPath, String a_key, OnObbStateChangeListener a_listener)
	{
		int state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
		if (s_mountedObbs.containsKey(a_rawPath))
		{
			state = OnObbStateChangeListener.ERROR_ALREADY_MOUNTED;
		}
		else if (new File(a_rawPath).isFile())
		{
			File mountFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obb/" + s_mountedObbs.size() + "/" + new File(a_rawPath).getName());
			mountFolder.mkdirs();
			s_mountedObbs.put(a_rawPath, mountFolder);
			state = OnObbStateChangeListener.MOUNTED;
		}
		report(a_listener, a_rawPath, state);
		return true;
	}

	@Implementation
	protected boolean unmountObb(String a_rawPath, boolean a_force, OnObbStateChangeListener a_listener)
	{
		File mountFolder = s_mountedObbs.remove(a_rawPath);
		if (mountFolder != null)
		{
			delete(mountFolder);
		}
		report(a_listener, a_rawPath, mountFolder != null ? OnObbStateChangeListener.UNMOUNTED : OnObbStateChangeListener.ERROR_NOT_MOUNTED);
		return true;
	}

	@Implementation
	protected String getMountedObbPath(String a_rawPath)
	{
		File mountFolder = s_mountedObbs.get(a_rawPath);
		return mountFolder != null ? mountFolder.getPath() : null;
	}

	private static void report(final OnObbStateChangeListener a_listener, final String a_rawPath, final int a_state)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				a_listener.onObbStateChange(a_rawPath, a_state);
			}
		});
	}

	private static void delete(File a_file)
	{
		File[] children = a_file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		a_file.delete();
	}
}
