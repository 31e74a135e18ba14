/*
 * Checks how ExpansionHelper treats the main and patch expansion files. A file counts as delivered
 * only on mounted external storage and only at its exact size. Mounting a file reports each state
 * change to the engine as a recorded call, once the main looper runs. setUp launches the activity
 * only to serve as the context, and clears the calls its launch recorded so that each test sees
 * only its own.
 */
package com.calranor.OnyxEngine;

import static com.calranor.OnyxEngine.shadows.ShadowOnyxActivity.s_engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.calranor.OnyxEngine.shadows.ShadowObbStorageManager;
import com.calranor.OnyxEngine.shadows.ShadowOnyxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpansionHelperTest
{
	private OnyxActivity m_activity;
	private File m_mainFile;

	@Before
	public void setUp()
	{
		ShadowOnyxActivity.reset();
		ShadowObbStorageManager.reset();
		m_activity = OnyxActivityTest.launch().get();
		s_engineCalls.clear();
		// Built with the same layout Helpers.generateSaveFileName uses, for the version 11 main
		// file. Only the folder is created here; each test decides whether the file exists.
		m_mainFile = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.calranor.OnyxEngine/main.11.com.calranor.OnyxEngine.obb");
		m_mainFile.getParentFile().mkdirs();
	}

	@Test
	public void mainFileCountsOnlyOnMountedMediaAtItsSize() throws Exception
	{
		// The main file's size in ExternalVersions is 0 bytes.
		m_mainFile.createNewFile();
		// The file is present at the right size, but storage isn't reported as mounted yet, so
		// nothing counts.
		assertFalse(ExpansionHelper.expansionFilesDelivered(m_activity));
		assertFalse(ExpansionHelper.mainExpansionFileDelivered(m_activity));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(ExpansionHelper.expansionFilesDelivered(m_activity));
		assertTrue(ExpansionHelper.mainExpansionFileDelivered(m_activity));
		// No patch file was created, so only the main file counts.
		assertFalse(ExpansionHelper.patchExpansionFileDelivered(m_activity));
		assertEquals(m_mainFile.getPath(), ExpansionHelper.getMainExpansionRawPath(m_activity));

		FileOutputStream out = new FileOutputStream(m_mainFile);
		out.write(1);
		out.close();
		// Writing one byte makes the size 1 instead of 0, so the file no longer counts, yet it is
		// left on disk.
		assertFalse(ExpansionHelper.expansionFilesDelivered(m_activity));
		assertFalse(ExpansionHelper.mainExpansionFileDelivered(m_activity));
		assertTrue(m_mainFile.exists());
	}

	@Test
	public void mountingReportsEachStateToTheEngine() throws Exception
	{
		m_mainFile.createNewFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ExpansionHelper helper = new ExpansionHelper();

		assertTrue(helper.mountMainExpansion(m_activity));
		// Mount completion arrives through the main looper, so the mounted path and the engine
		// call appear only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		String mountedPath = helper.getMainExpansionMountedPath(m_activity);
		assertTrue(mountedPath.endsWith("/"));
		assertTrue(new File(mountedPath).isDirectory());
		// A second mount while the file is already mounted returns false.
		assertFalse(helper.mountMainExpansion(m_activity));

		helper.unmountMainExpansion(m_activity);
		shadowOf(Looper.getMainLooper()).idle();
		// After unmounting, the main path reads as an empty string, while a patch that was never
		// mounted reads as null.
		assertEquals("", helper.getMainExpansionMountedPath(m_activity));
		assertFalse(new File(mountedPath).exists());
		// One engine call per state change: the mount first, then the unmount.
		assertEquals(Arrays.asList("onMainExpansionMountStateChanged[1]", "onMainExpansionMountStateChanged[2]"), s_engineCalls);

		assertNull(helper.getPatchExpansionMountedPath(m_activity));
		assertFalse(helper.mountPatchExpansion(m_activity));
	}

	@Test
	public void mountedLookupsTellFilesFromFolders() throws Exception
	{
		// Any existing folder works, since the lookups only join a path and a name. The trailing
		// slash matches the mounted paths the helper returns.
		File mounted = m_activity.getCacheDir();
		new File(mounted, "levels").mkdir();
		new File(mounted, "game.pak").createNewFile();
		ExpansionHelper helper = new ExpansionHelper();
		String path = mounted.getPath() + "/";

		assertTrue(helper.isMountedFileExists(path, "game.pak"));
		// A name that exists as a folder is not a file, and the directory check holds the reverse.
		assertFalse(helper.isMountedFileExists(path, "levels"));
		assertFalse(helper.isMountedFileExists(path, "missing.pak"));
		assertFalse(helper.isMountedFileExists(path + "missing/", "game.pak"));
		assertTrue(helper.isMountedDirectoryExists(path, "levels"));
		assertFalse(helper.isMountedDirectoryExists(path, "game.pak"));
		assertFalse(helper.isMountedDirectoryExists(path, "missing"));
		assertFalse(helper.isMountedDirectoryExists(path + "missing/", "levels"));
	}
}
