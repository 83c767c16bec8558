/*
 * Stores strings, Jsonable objects and lists of them under string keys in one private
 * SharedPreferences file. Objects go through JSON text on the way in and on the way out. Typed
 * reads log and swallow parse errors, returning null for an object and an empty list for a list,
 * so a corrupt entry looks like a missing one.
 */
package com.meldevo.wificlient.app.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.wificlient.app.BaseManager;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.common.util.JSONUtils;
import com.meldevo.wificlient.common.util.Jsonable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 缓存管理，数据保存在 SharedPreferences "cache" 中，应用内共享，不分用户
 */
public class CacheManager extends BaseManager {

	private SharedPreferences cachePreferences;

	public CacheManager(MyApplication myApplication) {
		super(myApplication);
		cachePreferences = myApplication.getSharedPreferences("cache", Context.MODE_PRIVATE);
	}

	public String get(String key, String def) {
		return cachePreferences.getString(key, def);
	}

	public void put(String key, String value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following get already sees the new value.
		cachePreferences.edit().putString(key, value).apply();
	}

	/**
	 * 没有缓存或无法解析时返回 null
	 */
	public <T extends Jsonable> T get(String key, Class<T> cls) {
		String json = get(key, "");
		if (json.equals("")) {
			return null;
		}
		try {
			// cls needs an accessible no-argument constructor; otherwise newInstance throws and
			// the method returns null.
			T t = cls.newInstance();
			t.onCreate(new JSONObject(json));
			return t;
		} catch (Exception e) {
			logW("get(), key = %s, %s", key, e);
			return null;
		}
	}

	public void put(String key, Jsonable value) {
		try {
			// If toJSON throws, the failure is logged and whatever was stored under key stays
			// unchanged.
			put(key, value.toJSON());
		} catch (Exception e) {
			logW("put(), key = %s, %s", key, e);
		}
	}

	/**
	 * 从不返回 null，没有缓存或无法解析时返回空列表
	 */
	public <T extends Jsonable> List<T> getList(String key, Class<T> cls) {
		String json = get(key, "");
		if (!json.equals("")) {
			try {
				return JSONUtils.changeJsonArray(new JSONArray(json), cls);
			} catch (Exception e) {
				logW("getList(), key = %s, %s", key, e);
			}
		}
		return new ArrayList<T>();
	}

	public <T extends Jsonable> void putList(String key, List<T> list) {
		try {
			put(key, JSONUtils.changeList(list).toString());
		} catch (Exception e) {
			logW("putList(), key = %s, %s", key, e);
		}
	}

}
