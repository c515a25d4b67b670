/*
 * Wraps a value for storage in org.json containers. From KitKat on it uses JSONObject.wrap; below
 * that it uses an equivalent fallback that returns null for values it cannot convert.
 */
package com.elsarix.extension.contacts.utils;

import android.os.Build;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONObjectCompat
{

	public static Object wrap(Object o) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			o = JSONObject.wrap(o);
		}
		else
		{
			//	Fallback equivalent of JSONObject.wrap for older API levels
			if (o == null) {
				// A Java null becomes the JSON null sentinel, so the key is kept rather than
				// removed.
				o = JSONObject.NULL;
			}
			else if (o instanceof JSONArray || o instanceof JSONObject || o.equals(JSONObject.NULL)) {
			}
			else {
				try {
					if (o instanceof Collection) {
						return new JSONArray((Collection) o);
					}
					if (o instanceof Map) {
						return new JSONObject((Map) o);
					}
					if (o instanceof Boolean ||
							o instanceof Byte ||
							o instanceof Character ||
							o instanceof Double ||
							o instanceof Float ||
							o instanceof Integer ||
							o instanceof Long ||
							o instanceof Short ||
							o instanceof String) {
						return o;
					}
					// Other java.* types, such as BigDecimal, are stored as their toString text.
					if (o.getClass().getPackage().getName().startsWith("java.")) {
						return o.toString();
					}
				}
				catch (Exception e) {
				}
				// This point is reached for non-java types and for conversions that throw, and
				// both give null.
				o = null;
			}
		}
		return o;
	}

}
