/*
 * Absent files are skipped; with none present, every lookup returns null.
 */
package com.android.vending.expansion.rzipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small working replacement for the expansion-file zip reader, on java.util.zip: the expansion
 * zips that exist, searched in order for a named entry.
 */
public class ZipResourceFile {
	private final List<ZipFile> zips = new ArrayList<ZipFile>();

	ZipResourceFile(List<File> files) throws IOException {
		for (File f : files) {
			if (f.isFile())
				zips.add(new ZipFile(f));
		}
	}

	/** The named entry's stream from the first zip that holds it, or null. */
	public InputStream getInputStream(String assetPath) throws IOException {
		for (ZipFile zip : zips) {
			ZipEntry entry = zip.getEntry(assetPath);
			if (entry != null)
				return zip.getInputStream(entry);
		}
		return null;
	}
}
