/*
 * Converts between a JSONArray and a list of Jsonable objects, in both directions.
 */
package com.meldevo.wificlient.common.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	public static<V extends Jsonable> List<V> changeJsonArray(JSONArray jsonArray,Class<V> cls) throws Exception{
		List<V> result=new ArrayList<V>();
		for (int i=0;i<jsonArray.length();i++) {
			// Each element is read as text and parsed again, so it must be JSON object text. The
			// class needs an accessible no-argument constructor for newInstance.
			String jsonString=jsonArray.getString(i);
			V item=cls.newInstance();
			item.onCreate(new JSONObject(jsonString));
			result.add(item);
		}
		return result;
	}
	
	public static<V extends Jsonable> JSONArray changeList(List<V> list) throws JSONException{
		JSONArray jsonArray=new JSONArray();
		for (V t : list) {
			// toJSON returns a String, so each element is stored as a JSON string rather than a
			// nested object; changeJsonArray reads such strings back.
			jsonArray.put(t.toJSON());
		}
		return jsonArray;
	}

	
}
