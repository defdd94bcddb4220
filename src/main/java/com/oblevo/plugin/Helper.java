/*
 * Unpacks a zip from the app's assets, or from the APK expansion file when the asset cannot be
 * opened, into a temporary directory, then renames that directory to its final path and reports to
 * a Unity object. init must run first, since the unzip code reads the Activity through the shared
 * mThis. doUnzipAssetFile parses JSON parameters and starts a thread running unZipAssetFile. That
 * thread reads the zip entries and passes each file's bytes through UnzipCach, a ring buffer
 * emptied by a second writer thread. Byte-count progress and, unless neither source opens, a final
 * "ok" or "error" go to the same gameobject and callback via UnitySendMessage.
 */
package com.oblevo.plugin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.vending.expansion.rzipfile.APKExpansionSupport;
import com.android.vending.expansion.rzipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {
	/**
	 * The single shared instance. init creates it once and swaps in the Activity on each later
	 * call.
	 */
	static Helper mThis;
	Activity mActivity;

	private Helper()
	{

	}

	/**
	 * Must be called before any unzip, because both unzip methods dereference mThis.mActivity.
	 */
	public static void init(Activity activity)
	{
		if (mThis == null)
			mThis = new Helper();
		mThis.mActivity = activity;
	}

	/**
	 * paramstr must be a JSON object with the string keys zip_path, tmp_path, out_path, gameobject
	 * and callback. If it is not JSON or a key is missing, the stack trace is printed and it
	 * returns without starting work or sending any Unity message. Otherwise it returns at once,
	 * and the result arrives later through UnitySendMessage.
	 */
	public static void doUnzipAssetFile(String func, String paramstr)
	{
		final String zipFile, tmpPath, outPath, gameobject, callback;
		try {
			JSONObject param = new JSONObject(paramstr);
			zipFile = param.getString("zip_path");
			tmpPath = param.getString("tmp_path");
			outPath = param.getString("out_path");
			gameobject = param.getString("gameobject");
			callback = param.getString("callback");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}


		// The unzip runs on its own thread, so the caller is not blocked while the archive is
		// copied.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				unZipAssetFile(zipFile, tmpPath, outPath, gameobject, callback);
			}
		});
		thread.start();
	}

	/**
	 * Single-threaded variant. It copies each entry through one 4 MB buffer and sends the running
	 * byte total after every read. At the end it renames tmpPath to outPath and sends "ok" only if
	 * nothing threw and the rename succeeded.
	 */
	static void unZipAssetFileSlow(String zipFile, String tmpPath, String outPath, String gameObject, String callback)
	{
		Log.d(SDKDefines.getTag(), "unzip begin zip=" + zipFile + ",outpath=" + outPath);
		boolean ret = false;
		ZipInputStream zins = null;
		FileOutputStream fouts = null;
		try {
			zins = new ZipInputStream(mThis.mActivity.getResources().getAssets().open(zipFile));
			ZipEntry ze;
			byte[] ch = new byte[4 * 1024 * 1024];
			int writeBytes = 0;

			while ((ze = zins.getNextEntry()) != null) {
				// Entry names are appended straight to tmpPath, so tmpPath needs a trailing
				// separator: "/x/tmp/" plus "a/b.txt" gives "/x/tmp/a/b.txt".
				File zfile = new File(tmpPath + ze.getName());
				File fpath = new File(zfile.getParentFile().getPath());
				if (ze.isDirectory()) {
					if (!zfile.exists()) {
						zfile.mkdirs();
					}
					zins.closeEntry();
				} else {
					if (!fpath.exists()) {
						fpath.mkdirs();
					}
					fouts = new FileOutputStream(zfile);
					int count;
					while ((count = zins.read(ch)) != -1) {
						fouts.write(ch, 0, count);
						writeBytes += count;
						UnityPlayer.UnitySendMessage(gameObject, callback, String.valueOf(writeBytes));
					}
					zins.closeEntry();
					fouts.close();
				}
			}
			File dst = new File(tmpPath);
			ret = dst.renameTo(new File(outPath));
		} catch (Exception e) {
			Log.e(SDKDefines.getTag(), e.toString(), e);
		}
		try {
			if (zins != null) zins.close();
			if (fouts != null) fouts.close();
		} catch (Exception ex) {
		}

		UnityPlayer.UnitySendMessage(gameObject, callback, ret ? "ok" : "error");
		Log.d(SDKDefines.getTag(), "unzip end");
	}

	static void unZipAssetFile(String zipFile, String tmpPath, String outPath, String gameObject, String callback)
	{
		Log.d(SDKDefines.getTag(), "unzip begin zip=" + zipFile + ",outpath=" + outPath);

		// The asset is tried first. If opening it throws, assetFile stays null and the expansion
		// file is tried next.
		InputStream assetFile = null;
		try {
			assetFile = mThis.mActivity.getResources().getAssets().open(zipFile);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if(assetFile == null)
		try {
			PackageManager manager = mThis.mActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					mThis.mActivity.getPackageName(), 0);
			// The expansion zip is looked up with the package's versionCode as the main version
			// and 0 as the patch version, and the entry path gets an "assets/" prefix. If this
			// fails, the method returns without sending Unity any message.
			ZipResourceFile obb = APKExpansionSupport.getAPKExpansionZipFile(mThis.mActivity, info.versionCode, 0);
			assetFile = obb.getInputStream("assets/" + zipFile);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}


		ZipInputStream zins = null;
		// The writer thread starts before any entry is read, so it can empty the buffer while this
		// thread fills it.
		UnzipCach cach = new UnzipCach();
		cach.start(gameObject, callback);
		try {
			zins = new ZipInputStream(assetFile);
			ZipEntry ze;

			while ((ze = zins.getNextEntry()) != null) {
				// As in the slow variant, each entry's path is tmpPath followed directly by the
				// entry name.
				File zfile = new File(tmpPath + ze.getName());
				File fpath = new File(zfile.getParentFile().getPath());
				if (ze.isDirectory()) {
					if (!zfile.exists()) {
						zfile.mkdirs();
					}
					zins.closeEntry();
				} else {
					if (!fpath.exists()) {
						fpath.mkdirs();
					}
					// The writer copies exactly sz bytes for this path, so sz must equal the bytes
					// the entry stream yields; -1 (an entry whose size follows its data) takes all of
					// them.
					cach.addFile(tmpPath + ze.getName(), (int)ze.getSize(), zins);
					zins.closeEntry();
				}
			}
			// Ok only tells the writer that no more files will be queued. It still writes whatever
			// is queued, and setState keeps Error if the writer has already failed.
			cach.setState(UnzipCach.State.Ok);
		} catch (Exception e) {
			cach.setState(UnzipCach.State.Error);
			e.printStackTrace();
		}

		try {
			if (zins != null) zins.close();
		} catch (Exception ex) {
		}

		boolean ret = false;
		// stop waits for the writer. The temporary directory is renamed into place only if the
		// final state is Ok, so outPath appears only once everything is written.
		if (cach.stop()) {
			File dst = new File(tmpPath);
			ret = dst.renameTo(new File(outPath));
			if (!ret)
				Log.d(SDKDefines.getTag(), "unzip rename dir error");
		}

		UnityPlayer.UnitySendMessage(gameObject, callback, ret ? "ok" : "error");
		Log.d(SDKDefines.getTag(), "unzip end");
	}

	/**
	 * A ring buffer with one producer and one consumer: addFile fills buffer on the unzip thread,
	 * and the writer thread empties it file by file in queue order. Shared fields are guarded by
	 * the lock on UnzipCach.class, and each change calls notify so the other side can recheck.
	 * writeBytes and readBytes only grow. Their difference is the number of bytes buffered, and
	 * each taken modulo bufferSize gives a buffer position. Consecutive files lie back to back in
	 * the buffer, so each item's size marks where one file ends and the next begins.
	 */
	static class UnzipCach
	{
		enum State
		{
			Running,
			Error,
			Ok,
		}
		class FileItem
		{
			String path;
			int size;
			public FileItem(String path, int size)
			{
				this.path = path;
				this.size = size;
			}
		}

		/**
		 * Running while entries are still being read. It becomes Ok or Error once reading ends or
		 * the writer fails.
		 */
		State state;
		int unzipSize;
		int saveSize;
		List<FileItem> files = new ArrayList<>();
		int writeBytes;
		int readBytes;
		Thread thread;
		String gameObject;
		String callback;
		int updateSize;

		/**
		 * Allocated in full per instance: 32 MB.
		 */
		final int bufferSize = 32 * 1024 * 1024;
		/**
		 * Minimum run the writer waits for, unless the rest of the current file is already
		 * buffered.
		 */
		final int minBlockSz = 4096;
		byte[] buffer = new byte[bufferSize];

		void setState(State state)
		{
			synchronized (UnzipCach.class) {
				// an error already reported by the writer thread is kept
				if (this.state != State.Error)
					this.state = state;
				UnzipCach.class.notify();
			}
		}

		/**
		 * Queues the item before copying, so the writer can start on this file while its bytes are
		 * still arriving. Returns once the entry stream reports -1, or throws if the writer has
		 * failed while the buffer is full.
		 */
		void addFile(String path, int sz, InputStream stream) throws Exception
		{
			// An unknown size counts as endless until the entry's end is read.
			FileItem item = new FileItem(path, sz < 0 ? Integer.MAX_VALUE : sz);
			synchronized (UnzipCach.class)
			{
				files.add(item);
				UnzipCach.class.notify();
			}

			int length = 0;
			int total = 0;
			while (length != -1) {
				int freeSize;
				synchronized (UnzipCach.class) {
					// Example: writeBytes 40 MB and readBytes 10 MB means 30 MB buffered, so 2 MB
					// is free.
					freeSize = bufferSize - (writeBytes - readBytes);
					if (freeSize < 1) {
						// A failed writer drains nothing more.
						if (state == State.Error)
							throw new IOException("unzip writer failed");
						UnzipCach.class.wait();
						continue;
					}
				}
				// A read never wraps past the end of the buffer. With pos 1000 bytes before the
				// end and 5000 free, at most 1000 bytes are read here, and the next pass starts at
				// position 0.
				int pos = writeBytes % bufferSize;
				if (pos + freeSize > bufferSize)
					freeSize = bufferSize - pos;
				length = stream.read(buffer, pos, freeSize);
				synchronized (UnzipCach.class) {
					if (length > 0) {
						writeBytes += length;
						total += length;
					}
					UnzipCach.class.notify();
				}
			}
			unzipSize += total;
			// Example: total 5000 while the writer has written 3000. The size goes from MAX−3000
			// to 2000.
			if (sz < 0) {
				synchronized (UnzipCach.class) {
					// The writer has taken what it wrote off the endless size, so this leaves what
					// is still to write.
					item.size -= Integer.MAX_VALUE - total;
					UnzipCach.class.notify();
				}
			}
		}

		/**
		 * Copies exactly file.size bytes from the ring into file.path, then returns. The bytes
		 * after those belong to the next queued item.
		 */
		void write(FileItem file) throws Exception
		{
			FileOutputStream fos = new FileOutputStream(file.path);
			try {
				while (file.size > 0) {
					int cnt;
					int pos;
					synchronized (UnzipCach.class) {
						cnt = writeBytes - readBytes;
						pos = readBytes % bufferSize;
						// Example: if the file needs 100 more bytes and 100 are buffered, it
						// writes at once. If it needs 10000 and only 2000 are buffered, it waits.
						if (cnt < file.size && cnt < minBlockSz) {
							// A failed producer sends nothing more.
							if (state == State.Error)
								throw new IOException("unzip stopped");
							UnzipCach.class.wait();
							continue;
						}
						// Read under the lock, as the producer lowers an unknown size at the entry's end.
						if (cnt > file.size)
							cnt = file.size;
					}
					// Clipped at the buffer end, just as the producer clips its reads.
					if (pos + cnt > bufferSize)
						cnt = bufferSize - pos;
					fos.write(buffer, pos, cnt);
					saveSize += cnt;
					updateSize += cnt;
					// Reports the running saveSize to Unity each time more than 1 MB has been
					// written since the last report.
					if (updateSize > 1024 * 1024) {
						updateSize = 0;
						UnityPlayer.UnitySendMessage(gameObject, callback, String.valueOf(saveSize));
					}
					synchronized (UnzipCach.class) {
						file.size -= cnt;
						readBytes += cnt;
						UnzipCach.class.notify();
					}
				}
			} finally {
				// Closed on a failed write as well.
				fos.close();
			}
		}

		/**
		 * state is set to Running before the thread starts, so writeFiles cannot see a stale end
		 * state and return early.
		 */
		void start(String gameObject, String callback)
		{
			this.gameObject = gameObject;
			this.callback = callback;
			state = State.Running;
			thread = new Thread(new Runnable() {
				@Override
				public void run()
				{
					try {
						writeFiles();
					}catch(Exception ex)
					{
						// A writer failure sets Error, and setState never overwrites Error. It also
						// wakes a producer that waits for room.
						setState(State.Error);
						ex.printStackTrace();
					}
				}
			});
			thread.start();
		}

		/**
		 * Blocks until the writer ends, which happens once state has left Running and the queue is
		 * empty, or when the writer fails. Returns true only for Ok.
		 */
		boolean stop()
		{
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (state == State.Ok) {
				Log.d(SDKDefines.getTag(), "unzip ok unzipSize=" + unzipSize + ",saveSize=" + saveSize);
				return true;
			} else {
				Log.d(SDKDefines.getTag(), "unzip error");
				return false;
			}
		}

		/**
		 * Takes items in the order they were added. An exception from write propagates to run,
		 * which sets Error.
		 */
		void writeFiles() throws Exception {
			FileItem fi;
			do {
				fi = null;
				synchronized (UnzipCach.class) {
					if (files.size() > 0) {
						fi = files.get(0);
						files.remove(0);
					} else {
						if (state != State.Running)
							return;
						UnzipCach.class.wait();
					}
				}
				if (fi != null)
					this.write(fi);
			} while (true);
		}
	}
}
