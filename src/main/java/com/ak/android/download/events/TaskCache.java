/*
 * Keeps AdInfo objects by ad id in a process-wide in-memory map, backed by one JSON file per id,
 * so an ad saved earlier can still be found when it is not in the map. save fills both layers,
 * while get reads memory first and falls back to the file, putting what it loads back into memory.
 * cacheFile limits every file to the ad storage directory.
 */
package com.ak.android.download.events;

import android.text.TextUtils;

import com.ak.android.base.util.FileUtil;
import com.ak.android.engine.ad.AdInfo;
import com.ak.android.engine.config.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCache {
	
	private static ConcurrentHashMap<String, AdInfo> cache = new ConcurrentHashMap<String, AdInfo>();
	
	private static void putCache( String key, AdInfo adInfo) {
		cache.put(key, adInfo);
	}
	
	/**
	 * The path is plain concatenation of dir and key, and its canonical form must lie inside the
	 * base directory, or null is returned. Example: dir "/d/ads/" with key "a1" gives "/d/ads/a1",
	 * which is inside base "/d/ads/"; key "../x" resolves to "/d/x" and yields null.
	 */
	private static File cacheFile(String key) throws IOException {
		String dir = StoragePaths.getAdBeanDir();
		if (dir == null) {
			dir = "";
		}
		File file = new File(dir + key);
		File baseDir;
		if (dir.isEmpty()) {
			baseDir = new File(".");
		} else if (dir.endsWith("/") || dir.endsWith(File.separator)) {
			baseDir = new File(dir);
		} else {
			baseDir = new File(dir).getParentFile();
			if (baseDir == null) {
				baseDir = new File(".");
			}
		}
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			return null;
		}
		return file;
	}
	
	private static void writeCacheFile(String key, AdInfo adInfo) throws IOException {
		if (TextUtils.isEmpty(key) || adInfo == null) {
			return;
		}
		File file = cacheFile(key);
		if (file == null) {
			return;
		}
		if (file.exists()) {
			file.delete();
		}
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		file.createNewFile();
		file.setLastModified(System.currentTimeMillis());
		FileUtil.writeString(file, adInfo.jsonObject.toString());
	}

	private static AdInfo readCacheFile(String key) throws IOException, JSONException {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		File file = cacheFile(key);
		if (file != null && file.exists()) {
			String content = FileUtil.readString(file);
			if (TextUtils.isEmpty(content)) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(content);
			return new AdInfo(jsonObject);
		}
		return null;
	}

	public static void save(AdInfo adInfo) {
		if (adInfo == null) {
			return;
		}
		// The first save wins: an id already in memory is neither replaced nor rewritten to disk.
		// A failed file write is ignored, which leaves the entry only in memory.
		synchronized (TaskCache.class) {
			if (cache.containsKey(adInfo.getId())) {
				return;
			}
			putCache(adInfo.getId(), adInfo);

			try {
				writeCacheFile(adInfo.getId(), adInfo);
			} catch (IOException e) {

			} 
		}
	}

	public static AdInfo get(String id) {
		AdInfo adInfo = null;
		// The id must not be null, since ConcurrentHashMap rejects null keys. A missing file, an
		// empty file or malformed JSON all give null.
		if (cache.containsKey(id)) {
			adInfo = cache.get(id);
		} else {
			try {
				adInfo = readCacheFile(id);
				if (adInfo != null) {
					putCache(id, adInfo);
				}
			} catch (IOException | JSONException e) {
			}
		}
		return adInfo;
	}
}
