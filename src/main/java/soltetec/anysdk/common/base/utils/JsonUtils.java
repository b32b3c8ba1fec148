/*
 * Text helpers for JSON: a character-level pretty-printer, a check that a string parses as a JSON
 * object, and a flattening of an object's top-level fields into a map of strings.
 */
package soltetec.anysdk.common.base.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static String format(String jsonStr) {
        int level = 0;
        StringBuffer jsonFormatStr = new StringBuffer();
        for (int i = 0; i < jsonStr.length(); i++) {
            char c = jsonStr.charAt(i);
            // The level > 0 test keeps charAt off the empty buffer at the first character; tabs
            // are added only at the start of a new line.
            if (level > 0 && '\n' == jsonFormatStr.charAt(jsonFormatStr.length() - 1)) {
                jsonFormatStr.append(getLevelStr(level));
            }
            // Quotes are not tracked, so commas and brackets inside string values also start new
            // lines; {"a":[1,2]} becomes the lines {, tab "a":[, two tabs 1, two tabs 2, tab ],
            // and }.
            switch (c) {
                case '{':
                case '[':
                    jsonFormatStr.append(c + "\n");
                    level++;
                    break;
                case ',':
                    jsonFormatStr.append(c + "\n");
                    break;
                case '}':
                case ']':
                    jsonFormatStr.append("\n");
                    level--;
                    jsonFormatStr.append(getLevelStr(level));
                    jsonFormatStr.append(c);
                    break;
                default:
                    jsonFormatStr.append(c);
                    break;
            }
        }
        return jsonFormatStr.toString();

    }

    private static String getLevelStr(int level) {
        StringBuffer levelStr = new StringBuffer();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }

    // 判断是否为jsonStr
    public static boolean isJson(String str) {
        // Any parse failure yields false, and array text such as [1] also yields false.
        try {
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public static HashMap<String, Object> jsonStrToMap(String jsonStr) {
        HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
        // An empty string skips parsing and gives an empty map; a null argument throws here.
        if (!jsonStr.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // getString turns numbers and nested objects into their text, so every value
                    // in the map is a String.
                    String value = jsonObject.getString(key);
                    tempHashMap.put(key, value);
                }
            } catch (JSONException e) {
                // A malformed string is only logged, and the map comes back empty because parsing
                // fails before any entry is added.
                Log.e("jsonStrToMap", e.toString());
            }
        }
        return tempHashMap;
    }
}
