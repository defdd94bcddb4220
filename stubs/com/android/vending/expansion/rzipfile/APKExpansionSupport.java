/*
 * Storage state is not checked; a version of 0 or less leaves that file out.
 */
package com.android.vending.expansion.rzipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the expansion-file support library, on java.util.zip: it finds
 * the app's main and patch expansion files (main.VERSION.PACKAGE.obb, patch.VERSION.PACKAGE.obb)
 * in the app's OBB folder, Android/obb/PACKAGE on shared storage.
 */
public class APKExpansionSupport {
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		String pkg = ctx.getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		List<File> files = new ArrayList<File>();
		// The patch is searched first, so its entries win over the main file's.
		if (patchVersion > 0)
			files.add(new File(dir, "patch." + patchVersion + "." + pkg + ".obb"));
		if (mainVersion > 0)
			files.add(new File(dir, "main." + mainVersion + "." + pkg + ".obb"));
		return new ZipResourceFile(files);
	}
}
