/*
 * Converts between JSONArray text and lists of model objects. Parsing builds each element through
 * its class's JSON constructor, and writing reparses each element's toString output as a
 * JSONObject.
 */
package com.bralerel.videoadlib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayConverter {

	public static <T> List<T> fromJsonArray(JSONArray array,
			Class<T> c, int vasAppId)
			throws InstantiationException, IllegalAccessException, JSONException {
		List<T> list = new ArrayList<T>();
		
		// The target class is matched by simple name, ignoring case; any other class yields an
		// empty list.
		if (c.getSimpleName().equalsIgnoreCase(PlaylistItem.class.getSimpleName())) {
			for (int i = 0; i < array.length(); i++) {
				PlaylistItem pi = new PlaylistItem(array.getJSONObject(i));
				// PlaylistItem does not read vasAppId from JSON, so it is stamped here from the
				// argument.
				pi.vasAppId = vasAppId;
				list.add((T) pi);
			}
		} else if (c.getSimpleName().equalsIgnoreCase(AnalyticsEvent.class.getSimpleName())) {
			for (int i = 0; i < array.length(); i++) {
				list.add((T) new AnalyticsEvent(array.getJSONObject(i)));
			}
		}

		return list;
	}

	public static <T> String toJsonArray(List<T> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (T object : list) {
			// Each element's toString must yield JSON object text, otherwise the JSONObject
			// constructor throws JSONException.
			array.put(new JSONObject(object.toString()));
		}
		return array.toString();
	}

}
