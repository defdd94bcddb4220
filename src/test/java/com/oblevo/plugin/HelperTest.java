/*
 * Tests unzipping an archive through Helper.doUnzipAssetFile, given the JSON arguments a game
 * passes. The archive is read from the APK's assets or, when missing there, from the main
 * expansion file. Entries go to tmp_path first, and out_path is filled only on success. Each
 * request answers the Loader game object's OnUnzip callback, ending in "ok" or "error", so every
 * check waits for one more ending answer than there was before the request.
 */
package com.oblevo.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File out;

	@Before
	public void startGame() throws Exception {
		GameHost.reset();
		GameHost.start();
		// Not created here. The unzip must create it, and failures must leave it absent.
		out = new File(folder.getRoot(), "out");
	}

	private static long ends() {
		// Counts only ending answers and ignores any other answers sent to OnUnzip.
		return GameHost.sent("Loader", "OnUnzip").stream().filter(a -> a.equals("ok") || a.equals("error")).count();
	}

	/** Asks for zipPath to be unzipped, as the game does, and waits for its last answer. */
	private String unzip(String zipPath) throws Exception {
		// Counted before the request, so an ending answer from an earlier request is not mistaken
		// for this one.
		long before = ends();
		Helper.doUnzipAssetFile("unzip", "{\"zip_path\":\"" + zipPath + "\",\"tmp_path\":\"" + folder.getRoot() + "/tmp/\","
				+ "\"out_path\":\"" + out + "\",\"gameobject\":\"Loader\",\"callback\":\"OnUnzip\"}");
		GameHost.await(() -> ends() > before);
		List<String> answers = GameHost.sent("Loader", "OnUnzip");
		return answers.get(answers.size() - 1);
	}

	/** Makes zip the main expansion file's assets/name, where a missing asset is looked up next. */
	private static void expansion(String name, byte[] zip) throws Exception {
		// The expansion file lives under the external storage's Android/obb directory for the
		// package.
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.oblevo.mo");
		obbDir.mkdirs();
		try (ZipOutputStream obb = new ZipOutputStream(new FileOutputStream(new File(obbDir, "main.1.com.oblevo.mo.obb")))) {
			// Stored under assets/, the same path the archive would have inside the APK.
			obb.putNextEntry(new ZipEntry("assets/" + name));
			obb.write(zip);
		}
	}

	private static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	private static void putStored(ZipOutputStream zip, String name, byte[] data) throws Exception {
		ZipEntry entry = new ZipEntry(name);
		// A STORED entry needs its size and CRC before its data, or ZipOutputStream rejects it.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}

	@Test
	public void unzipsFromTheApkAssets() throws Exception {
		assertEquals("ok", unzip("data.zip"));
		// data.zip in the test assets holds the plug-in's sources, so the extracted files are
		// compared with the source tree.
		assertArrayEquals(read(new File("src/main/java/com/oblevo/plugin/Helper.java")),
				read(new File(out, "data/plugin/Helper.java")));
		assertArrayEquals(read(new File("src/main/java/com/oblevo/utils/SEUtils.java")),
				read(new File(out, "data/utils/SEUtils.java")));
		// The temporary folder is removed after a successful unzip.
		assertFalse(new File(folder.getRoot(), "tmp").exists());
	}

	@Test
	public void unzipsFromTheExpansionFileWhenTheAssetIsMissing() throws Exception {
		byte[] big = new byte[10000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i * 31);
		byte[] small = "hello".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream level = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(level)) {
			// A directory entry, with a trailing slash and no data.
			putStored(zip, "level/", new byte[0]);
			// Deflated as streamed: the size follows the data, so it is unknown while unzipping.
			zip.putNextEntry(new ZipEntry("level/a.bin"));
			zip.write(big);
			putStored(zip, "level/sub/b.txt", small);
		}
		expansion("level.zip", level.toByteArray());

		assertEquals("ok", unzip("level.zip"));
		assertArrayEquals(big, read(new File(out, "level/a.bin")));
		// Nested folders such as level/sub come from file paths, because the archive has no entry
		// for sub/.
		assertArrayEquals(small, read(new File(out, "level/sub/b.txt")));
	}

	@Test
	public void missingKeySendsNothingAndFailuresEndInError() throws Exception {
		// Without tmp_path and out_path, the request sends no answer at all.
		Helper.doUnzipAssetFile("unzip", "{\"zip_path\":\"data.zip\",\"gameobject\":\"Loader\",\"callback\":\"OnUnzip\"}");
		// Gives any background work time to answer before asserting that nothing was sent.
		Thread.sleep(200);
		assertTrue(GameHost.sent("Loader", "OnUnzip").isEmpty());

		// A directory at the temporary path of a file entry keeps that file from being written,
		// which must end in "error".
		assertTrue(new File(folder.getRoot(), "tmp/data/plugin/Helper.java").mkdirs());
		assertEquals("error", unzip("data.zip"));
		// A failed unzip leaves out_path absent.
		assertFalse(out.exists());

		// An unwritable entry bigger than the 32 MiB buffer.
		ByteArrayOutputStream huge = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(huge)) {
			zip.putNextEntry(new ZipEntry("data/plugin/Helper.java"));
			// 40 MiB of zeros, written to the same entry path that the directory from above still
			// blocks.
			zip.write(new byte[40 << 20]);
		}
		expansion("huge.zip", huge.toByteArray());
		assertEquals("error", unzip("huge.zip"));

		// An archive cut off inside an entry.
		ByteArrayOutputStream cut = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(cut)) {
			putStored(zip, "cut/a.bin", new byte[10000]);
		}
		// Keeps 6000 of the archive's bytes, which ends inside the 10000-byte entry.
		expansion("cut.zip", Arrays.copyOf(cut.toByteArray(), 6000));
		assertEquals("error", unzip("cut.zip"));
		assertFalse(out.exists());
	}
}
