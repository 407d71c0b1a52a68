/*
 * Stores string and JSON values as files. Each named cache is a directory under the app's cache
 * directory, and one instance per absolute path is kept in a static map. Each key becomes one file
 * in that directory, named by the decimal hash code of the key. JSON values use the string path:
 * they are stored as their text and parsed again on read. Reads and writes on one instance run one
 * at a time because both synchronize on that instance.
 */
package com.zenvonex.tools;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 简单的文件缓存：每个缓存名对应应用缓存目录下的一个文件夹，每个键存成其中的一个文件
 * 
 */
public class ACache {

	private static final String DEFAULT_NAME = "ACache";
	/**
	 * Keyed by the directory's absolute path, so two calls with the same cache name on the same
	 * context return one instance and share its lock. All access to the map is guarded by
	 * synchronizing on the map itself.
	 */
	private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		// Directory creation can fail without notice here; put checks again before each write.
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	/**
	 * @Description 默认缓存
	 * @param ctx 上下文对象
	 */
	public static ACache get(Context ctx) {
		return get(ctx, DEFAULT_NAME);
	}

	/**
	 * @Description 按名字区分的缓存，例如按用户或终端
	 * @param ctx 上下文对象
	 * @param cacheName 缓存名
	 */
	public static ACache get(Context ctx, String cacheName) {
		File dir = new File(ctx.getCacheDir(), cacheName);
		synchronized (mInstanceMap) {
			ACache cache = mInstanceMap.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				mInstanceMap.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	/**
	 * @Description 保存字符串
	 * @param key 键
	 * @param value 值
	 */
	public synchronized void put(String key, String value) {
		// The directory is checked again on each write because it may have been removed after the
		// instance was built.
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// Opening without append truncates the file, so a second put for the same key replaces
			// the earlier value. Write failures are only printed, and the caller sees no error.
			out = new FileOutputStream(newFile(key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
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
	 * @Description 保存JSONObject，存成它的字符串
	 */
	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	/**
	 * @Description 读取字符串
	 * @return 没有缓存时返回null
	 */
	public synchronized String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file length at open time. The loop keeps reading
			// because one read may return fewer bytes than asked, and it stops early at end of
			// stream. Only the off bytes actually read are decoded.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int len = in.read(data, off, data.length - off);
				if (len < 0) {
					break;
				}
				off += len;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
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

	/**
	 * @Description 读取JSONObject
	 * @return 没有缓存或内容不是JSON时返回null
	 */
	public JSONObject getAsJSONObject(String key) {
		String json = getAsString(key);
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private File newFile(String key) {
		// Key "a" maps to the file name "97", its String hash code. A null key throws
		// NullPointerException.
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}
}
