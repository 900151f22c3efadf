/*
 * Every getter first rejects a null object or key, then relies on org.json's opt methods, so no
 * method here throws for missing or mismatched data.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from org.json objects. A null object, a missing key or a value of another type
 * gives the default: "" for strings, 0 for numbers, false for booleans and null for objects and
 * arrays (so a string read is never null). The opt* forms take the default from the caller.
 */
public class JsonHelper {

    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        // A key that holds a JSON null, a string or an array gives null, not an object.
        return json.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.optJSONArray(key);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        // An index outside the array gives null, and so does an element that is not an object.
        return array.optJSONObject(index);
    }

    public static String getString(JSONObject json, String key) {
        // Never returns null because the default is the empty string; optString can return null
        // when the caller passes null as the default.
        return optString(json, key, "");
    }

    public static int getInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static float getFloat(JSONObject json, String key) {
        // A missing key also counts as null here, so the default is returned before org.json
        // converts anything.
        if (json == null || key == null || json.isNull(key)) {
            return 0f;
        }
        // org.json converts numeric strings, so "1.5" gives 1.5; the double is then narrowed to
        // float.
        return (float) json.optDouble(key, 0.0);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return optBoolean(json, key, false);
    }

    public static String optString(JSONObject json, String key, String defValue) {
        // Checking isNull first keeps a JSON null from coming back as the text "null".
        if (json == null || key == null || json.isNull(key)) {
            return defValue;
        }
        return json.optString(key, defValue);
    }

    public static int optInt(JSONObject json, String key, int defValue) {
        if (json == null || key == null || json.isNull(key)) {
            return defValue;
        }
        // A fractional number is cut toward zero: 2.9 gives 2.
        return json.optInt(key, defValue);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defValue) {
        if (json == null || key == null || json.isNull(key)) {
            return defValue;
        }
        return json.optBoolean(key, defValue);
    }
}
