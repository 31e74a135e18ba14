/*
 * Checks whether the main and patch expansion (OBB) files are on external storage, mounts and
 * unmounts them through StorageManager, and passes each mount state change to native code. A
 * static two-entry table, built from ExternalVersions strings when the class loads, gives each
 * file's version and expected size. The static checks turn an entry into a file name with the
 * downloader Helpers and test that the file exists. Each instance keeps one listener per file, so
 * mountMainExpansion or mountPatchExpansion must run before the mounted-path getters or the
 * unmount calls on that instance do anything.
 */
package com.calranor.OnyxEngine;

import android.content.Context;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

public class ExpansionHelper 
{   
    private static final String ACTIVITY_TAG = "onyx";
	
	/**
	 * Immutable description of one expansion file: main or patch, the version code used in its
	 * file name, and the byte size given to Helpers.doesFileExist. A version of 0 makes every
	 * method here skip the entry.
	 */
	public static class ExpansionFileEntry
	{
		public final boolean m_isMain;
		public final int m_fileVersion;
		public final long m_fileSize;
		
		ExpansionFileEntry(boolean a_isMain, int a_fileVersion, long a_fileSize)
		{
			m_isMain = a_isMain;
			m_fileVersion = a_fileVersion;
			m_fileSize = a_fileSize;
		}
	}
	
	// Main and patch expansion entries, built from the external version constants.
	public static final ExpansionFileEntry ExpansionFileEntries[] = 
	{
		new ExpansionFileEntry(true, Integer.parseInt(ExternalVersions.ONYX_ANDROID_MAINEXPANSION_VERSION), Long.parseLong(ExternalVersions.ONYX_ANDROID_MAINEXPANSIONSIZE_VERSION)),
		new ExpansionFileEntry(false, Integer.parseInt(ExternalVersions.ONYX_ANDROID_PATCHEXPANSION_VERSION), Long.parseLong(ExternalVersions.ONYX_ANDROID_PATCHEXPANSIONSIZE_VERSION))
	};
	
	public static ExpansionFileEntry getMainExpansionFileEntry()
	{
		return ExpansionFileEntries[0];
	}
	
	public static ExpansionFileEntry getPatchExpansionFileEntry()
	{
		return ExpansionFileEntries[1];
	}

    /**
     * Returns true only if external media is mounted and every entry with a nonzero version exists
     * at the expected size. With main version 11 and patch version 0, only main.11.<package>.obb
     * is checked. If every version were 0, this would return true whenever media is mounted.
     */
    public static boolean expansionFilesDelivered(Context a_context)
    {
    	boolean result = false;
    	
        if (Helpers.isExternalMediaMounted()) 
        {
        	// Starts out delivered and drops to false at the first missing file; break stops
        	// checking the rest.
        	result = true;
        	
        	for(ExpansionFileEntry entry : ExpansionFileEntries)
        	{
        		if (entry.m_fileVersion != 0)
        		{
        	    	String fileName = Helpers.getExpansionAPKFileName(a_context, entry.m_isMain, entry.m_fileVersion);
        	    	// The last argument false tells Helpers not to delete a file whose size does
        	    	// not match.
        	    	if (!Helpers.doesFileExist(a_context, fileName, entry.m_fileSize, false))
        	    	{
        	    		result = false;
        	    		break;
        	    	}
        		}
        	}
        } 
        
        return result;
    }
    
    /**
     * Returns false when media is unmounted or the main version is 0; otherwise it reports whether
     * the main file exists at the expected size.
     */
    public static boolean mainExpansionFileDelivered(Context a_context)
    {
    	boolean result = false;
    	
        if (Helpers.isExternalMediaMounted()) 
        {
        	ExpansionFileEntry entry = getMainExpansionFileEntry();
        	
     		if (entry.m_fileVersion != 0 && entry.m_isMain)
    		{
    	    	String fileName = Helpers.getExpansionAPKFileName(a_context, entry.m_isMain, entry.m_fileVersion);
    	    	result = Helpers.doesFileExist(a_context, fileName, entry.m_fileSize, false);
    		}
        }
        
        return result;
    }
    
    public static boolean patchExpansionFileDelivered(Context a_context)
    {
    	boolean result = false;
    	
        if (Helpers.isExternalMediaMounted()) 
        {
        	ExpansionFileEntry entry = getPatchExpansionFileEntry();
        	
     		if (entry.m_fileVersion != 0 && !entry.m_isMain)
    		{
    	    	String fileName = Helpers.getExpansionAPKFileName(a_context, entry.m_isMain, entry.m_fileVersion);
    	    	result = Helpers.doesFileExist(a_context, fileName, entry.m_fileSize, false);
    		}
        }
        
        return result;
    }
    
    /**
     * Builds the full save path of the main file without checking that it exists. Returns an empty
     * string, not null, when the main version is 0.
     */
    public static String getMainExpansionRawPath(Context a_context)
    {
        ExpansionFileEntry entry = getMainExpansionFileEntry();
        if (entry.m_fileVersion != 0 && entry.m_isMain)
		{
	    	String fileName = Helpers.getExpansionAPKFileName(a_context, entry.m_isMain, entry.m_fileVersion);
	    	return Helpers.generateSaveFileName(a_context, fileName);
		}
		return "";
    }

	
	/**
	 * Stores the OBB path while the state is MOUNTED and forwards every state code to the main or
	 * patch native callback, chosen by m_isMain.
	 */
	class OnyxObbStateChangeListener extends OnObbStateChangeListener
	{
		private String m_expansionPath;
		private boolean m_isMain;
		

		// Called when the state of the mounted OBB changes.
		@Override
		public void onObbStateChange(String path, int state)
		{
			// Cleared before the check so that any state other than MOUNTED, such as an unmount or
			// an error, makes both getters return an empty string.
			m_expansionPath = null;
			if(state == OnObbStateChangeListener.MOUNTED)
			{
				// This is the OBB file path given to mountObb, not the mount point; getMountedPath
				// converts it into the mount directory.
				m_expansionPath = path;
			}
			
			// The path is updated before the native call, so a native handler that asks for the
			// path during the callback sees the new value.
			if (m_isMain)
			{
				onMainExpansionMountStateChanged(state);
			}
			else
			{
				onPatchExpansionMountStateChanged(state);
			}
		}
		
		// Constructor. 
		public OnyxObbStateChangeListener (boolean a_isMain)
		{
			super();
			m_isMain = a_isMain;
		}
		
		// Returns the mounted expansion path of this OBB listener.
		// Returns an empty string if the case is not mounted.
		public String getMountedPath(Context a_context)
		{
			if (m_expansionPath != null)
			{
				StorageManager storageManager = (StorageManager)a_context.getSystemService(Context.STORAGE_SERVICE);
				// The trailing slash lets callers append a file name directly to the mount
				// directory.
				return storageManager.getMountedObbPath(m_expansionPath) + "/";
			}
			return "";
		}
		
		// Returns the expansion path of the listener.
		// Returns an empty string if the case is not mounted.
		public String getExpansionPath()
		{
			return m_expansionPath == null ? "" : m_expansionPath;
		}
	}
	
    /**
     * Each listener is set on the first successful delivery check and never reset to null here, so
     * a later mount call on the same instance returns false, even after an unmount.
     */
    private OnyxObbStateChangeListener m_mainExpansionObbListener;
    private OnyxObbStateChangeListener m_patchExpansionObbListener;
    
    public boolean mountMainExpansion(Context a_context)
    {
    	// The null check blocks a second mountObb for the same file. The mount itself is
    	// asynchronous: a true result only means the request was accepted, and the outcome reaches
    	// the listener later.
    	if (m_mainExpansionObbListener == null && mainExpansionFileDelivered(a_context))
    	{
			StorageManager storageManager = (StorageManager)a_context.getSystemService(Context.STORAGE_SERVICE);
			m_mainExpansionObbListener = new OnyxObbStateChangeListener(true);
			
			ExpansionFileEntry entry = getMainExpansionFileEntry();
			String fileName = Helpers.getExpansionAPKFileName(a_context, entry.m_isMain, entry.m_fileVersion);
			// For example, version 11 gives main.11.<package>.obb, which generateSaveFileName
			// places under the app's save directory.
			String expansionPath = Helpers.generateSaveFileName(a_context, fileName);

			// A null key means the OBB is mounted without a decryption key.
			return storageManager.mountObb(expansionPath, null, m_mainExpansionObbListener);
    	}
    	return false;
    }
    
    public boolean mountPatchExpansion(Context a_context)
    {
    	if (m_patchExpansionObbListener == null && patchExpansionFileDelivered(a_context))
    	{
			StorageManager storageManager = (StorageManager)a_context.getSystemService(Context.STORAGE_SERVICE);
			m_patchExpansionObbListener = new OnyxObbStateChangeListener(false);
			
			ExpansionFileEntry entry = getPatchExpansionFileEntry();
			String fileName = Helpers.getExpansionAPKFileName(a_context, entry.m_isMain, entry.m_fileVersion);
			String expansionPath = Helpers.generateSaveFileName(a_context, fileName);
			
			// Same flow as the main mount; the listener is built with false, so its state changes
			// go to the patch native callback.
			return storageManager.mountObb(expansionPath, null, m_patchExpansionObbListener);
    	}
    	return false;
    }
    
    public void unmountMainExpansion(Context a_context)
    {
    	// Does nothing unless this instance created a main listener through mountMainExpansion.
    	unmountExpansion(true, a_context);
    }
    
    public void unmountPatchExpansion(Context a_context)
    {
    	unmountExpansion(false, a_context);
    }
    
    /**
     * Returns null if the main file was never mounted by this instance, an empty string if it is
     * not mounted now, and otherwise the mount directory ending in "/".
     */
    public String getMainExpansionMountedPath(Context a_context)
    {
    	return getExpansionMountedPath(true, a_context);
    }
    
    public String getPatchExpansionMountedPath(Context a_context)
    {
    	return getExpansionMountedPath(false, a_context);
    }
    
    // Vérifie l'existence d'un fichier sur le directory obb
    public boolean isMountedFileExists(String a_mountedPath, String a_fileName)
    {
    	boolean result = false;
    	
    	File dir = new File(a_mountedPath);
    	if (dir.exists())
	    {
	    	a_fileName = dir + File.separator + a_fileName;
	    	File file = new File(a_fileName);
	    	if (file.exists())
	    	{
	    		result = file.isFile();
	    	}
	    }
    	
    	return result;
    }
    
    /**
     * Same check as isMountedFileExists, but it requires the joined path to be a directory.
     */
    public boolean isMountedDirectoryExists(String a_mountedPath, String a_directoryName)
    {
    	boolean result = false;
    	
    	File dir = new File(a_mountedPath);
    	if (dir.exists())
	    {
    		a_directoryName = dir + File.separator + a_directoryName;
    		File file = new File(a_directoryName);
        	if (file.exists())
        	{
        		result = file.isDirectory();
        	}
	    }
    	
    	return result;
    }
    
    /**
     * Static native callbacks that receive the raw OnObbStateChangeListener state code. The inner
     * listener calls them without holding an outer instance.
     */
    private static native void onMainExpansionMountStateChanged(int a_state);
    private static native void onPatchExpansionMountStateChanged(int a_state);
    
    private void unmountExpansion(boolean a_isMain, Context a_context)
    {
		StorageManager storageManager = (StorageManager)a_context.getSystemService(Context.STORAGE_SERVICE);
		if (a_isMain && m_mainExpansionObbListener != null)
		{
			// Unmounts using the path stored by the listener, with force set to false. The same
			// listener receives the resulting state, which clears that stored path.
			storageManager.unmountObb(m_mainExpansionObbListener.getExpansionPath(), false, m_mainExpansionObbListener);
		}
		else if (!a_isMain && m_patchExpansionObbListener != null)
		{
			storageManager.unmountObb(m_patchExpansionObbListener.getExpansionPath(), false, m_patchExpansionObbListener);
		}
    }
    
    private String getExpansionMountedPath(boolean a_isMain, Context a_context)
    {
    	// An empty string means the listener exists but the OBB is not mounted now. Null means no
    	// listener exists, because no mount was ever attempted.
    	OnyxObbStateChangeListener listener = null;
		if (a_isMain)
		{
			listener = m_mainExpansionObbListener;
		}
		else
		{
			listener = m_patchExpansionObbListener;
		}

		if (listener != null)
		{
			return listener.getMountedPath(a_context);
		}
		
		return null;

    }
}
