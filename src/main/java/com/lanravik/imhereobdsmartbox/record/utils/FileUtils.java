/*
 * Wraps java.io for the recorder's storage: creating its folders, measuring and deleting trees,
 * renaming, and caching Java-serialized objects in files. The singleton holds no state; it gives
 * writeObjectToFile and readObjectFromFile one shared monitor, so a read in this process never
 * overlaps a write. A missing or broken cache file comes back as an empty list.
 */
package com.lanravik.imhereobdsmartbox.record.utils;

import android.content.Context;

import com.lanravik.imhereobdsmartbox.record.constant.KeyConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * File helpers for the recorder and remote-wake storage under <external storage>/mesadarecord.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";
	private static FileUtils mInstance;

	private FileUtils() {
	}

	/**
	 * Lazily created under the class lock, so concurrent first calls still get one instance.
	 */
	public static synchronized FileUtils getInstance() {
		if (mInstance == null) {
			mInstance = new FileUtils();
		}
		return mInstance;
	}

	/**
	 * Creates the storage folders the recorder screens write to.
	 */
	public void initPath(Context context) {
		String[] paths = { KeyConstants.STORAGE_LOCATION_SDCARD,
				KeyConstants.STORAGE_LOCATION_MEDIA,
				KeyConstants.STORAGE_LOCATION_MEDIA_THUMB,
				KeyConstants.STORAGE_LOCATION_WAKE_MEDIA,
				KeyConstants.STORAGE_CACHE_WAKE_PUSH };
		for (String path : paths) {
			File dir = new File(path);
			// mkdirs also creates missing parents; a failure is only logged and the loop goes on
			// with the next path.
			if (!dir.exists() && !dir.mkdirs()) {
				LogTool.w(TAG, "cannot create " + path);
			}
		}
	}

	/**
	 * Size in bytes of a file, or of everything under a folder.
	 */
	public long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable folder, which then counts as 0. Folders add
		// nothing themselves: a folder with a 10-byte file and a subfolder holding a 5-byte file
		// gives 15.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * Deletes a file, or a folder with everything under it.
	 */
	public void RecursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete fails on a non-empty folder; its result is ignored
		// at every level.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					RecursionDeleteFile(child);
				}
			}
		}
		file.delete();
	}

	public boolean deleteFileByPath(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * Renames dir/oldName to dir/newName.
	 */
	public boolean renameFile(String dir, String oldName, String newName) {
		File src = new File(dir, oldName);
		return src.exists() && src.renameTo(new File(dir, newName));
	}

	/**
	 * Serializes obj to path, creating the folder when needed.
	 */
	public synchronized void writeObjectToFile(Object obj, String path) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates the file before writing. A failed write, such as one for
			// an object that is not Serializable, leaves a broken file, and readObjectFromFile
			// reads that file as an empty list.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
		} catch (IOException e) {
			LogTool.e(TAG, "writeObjectToFile " + path + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads back what writeObjectToFile wrote. The callers keep lists there, so a file that does
	 * not exist (never written, or deleted) or cannot be read gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T readObjectFromFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				return (T) in.readObject();
			} catch (Exception e) {
				LogTool.e(TAG, "readObjectFromFile " + path + " failed: " + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A new ArrayList each time, so callers may change it; T must accept an ArrayList or the
		// caller's cast fails.
		return (T) new ArrayList<Object>();
	}
}
