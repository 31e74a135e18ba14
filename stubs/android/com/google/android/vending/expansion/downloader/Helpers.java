/*
 * Stand-in for the Google Play downloader library, which no registry here serves: the four Helpers
 * members that ExpansionHelper calls, doing the real file work on external storage.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	public static boolean isExternalMediaMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// main.<version>.<package>.obb or patch.<version>.<package>.obb
	public static String getExpansionAPKFileName(Context a_context, boolean a_isMain, int a_versionCode)
	{
		return (a_isMain ? "main." : "patch.") + a_versionCode + "." + a_context.getPackageName() + ".obb";
	}

	// The file's path in the app's OBB folder, <external storage>/Android/obb/<package>/.
	public static String generateSaveFileName(Context a_context, String a_fileName)
	{
		File obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + a_context.getPackageName());
		return new File(obbFolder, a_fileName).getPath();
	}

	// True only when the file is there at exactly that size; one of another size is deleted only when asked.
	public static boolean doesFileExist(Context a_context, String a_fileName, long a_fileSize, boolean a_deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(a_context, a_fileName));
		if (file.exists())
		{
			if (file.length() == a_fileSize)
			{
				return true;
			}
			if (a_deleteFileOnMismatch)
			{
				file.delete();
			}
		}
		return false;
	}
}
