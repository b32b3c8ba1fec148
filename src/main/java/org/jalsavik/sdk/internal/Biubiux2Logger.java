/*
 * Wraps android.util.Log behind a global debug switch. Every level method funnels into logString.
 * logString drops the call unless debugging is on, resolves the tag, applies String.format only
 * when arguments are given, and splits long text into LINE_MAX-character pieces. printLog maps the
 * level constant to the matching Log call. A tag set with setTag is held per thread and is used by
 * only the next call that resolves a tag without one. json and xml pretty-print their input before
 * logging it at info level.
 */
package org.jalsavik.sdk.internal;

import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Biubiux2Logger {

    public static final String DEFAULT_TAG = "Biubiux2Logger";

    /**
     * Maximum characters per Log call; longer messages are split into several log lines.
     */
    public static final int LINE_MAX = 1024;

    private static final String STRING_OBJECT_NULL = "Object[object is null]";

    /**
     * Per-thread one-shot tag; generateTag removes it after first use, so it never leaks into
     * later messages on that thread.
     */
    private static final ThreadLocal<String> localTag = new ThreadLocal<>();

    /**
     * False by default, so nothing is printed until setsDebug(true) is called.
     */
    private static boolean sDebug = false;

    public static void setsDebug(boolean sDebug) {
        Biubiux2Logger.sDebug = sDebug;
    }

    public static void setTag(String tag) {
        // An empty or null tag is ignored and any tag already set stays pending.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        localTag.set(tag);
    }

    public static void d(String format, Object... args) {
        d(null, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        logString(LogLevel.TYPE_DEBUG, tag, format, args);
    }

    public static void e(String format, Object... args) {
        e(null, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        logString(LogLevel.TYPE_ERROR, tag, format, args);
    }

    public static void w(String format, Object... args) {
        w(null, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        logString(LogLevel.TYPE_WARN, tag, format, args);
    }

    public static void i(String format, Object... args) {
        i(null, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        logString(LogLevel.TYPE_INFO, tag, format, args);
    }

    public static void v(String format, Object... args) {
        v(null, format, args);
    }

    public static void v(String tag, String format, Object... args) {
        logString(LogLevel.TYPE_VERBOSE, tag, format, args);
    }

    public static void wtf(String format, Object... args) {
        wtf(null, format, args);
    }

    public static void wtf(String tag, String format, Object... args) {
        logString(LogLevel.TYPE_WTF, tag, format, args);
    }

    /**
     * 打印json
     *
     * @param jsonStr json字符串
     */
    public static void json(String jsonStr) {
        json(null, jsonStr);
    }

    /**
     * 打印json
     *
     * @param tag     标签
     * @param jsonStr json字符串
     */
    public static void json(String tag, String jsonStr) {
        // The tag is resolved even when debugging is off, so a pending thread tag is used up
        // either way.
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
        }
        if (TextUtils.isEmpty(jsonStr)) {
            i("JSON{json is empty}");
            return;
        }

        try {
            // Only input that starts with { or [ is parsed; anything else, including text with
            // leading whitespace, logs nothing.
            if (jsonStr.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // toString(4) indents nested levels by four spaces.
                String message = jsonObject.toString(4);
                i(tag, message);
            } else if (jsonStr.startsWith("[")) {
                JSONArray jsonArr = new JSONArray(jsonStr);
                String message = jsonArr.toString(4);
                i(tag, message);
            }
        } catch (JSONException e) {
            String msg = e.toString() + "\n\njson = " + jsonStr;
            e(tag, msg);
        }
    }

    /**
     * 打印xml
     *
     * @param xmlStr xml内容
     */
    public static void xml(String xmlStr) {
        xml(null, xmlStr);
    }

    /**
     * 打印xml
     *
     * @param tag    标签
     * @param xmlStr xml内容
     */
    public static void xml(String tag, String xmlStr) {
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
        }
        if (TextUtils.isEmpty(xmlStr)) {
            i(tag, "XML{xml is empty}");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xmlStr));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The standard INDENT property alone sets no width; this processor-specific property
            // makes it two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(2));
            transformer.transform(xmlInput, xmlOutput);
            // A line break goes after the first >, which ends the XML declaration when the
            // transformer writes one, so the first element starts on its own line.
            i(tag, xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            String msg = e.toString() + "\n\nxml = " + xmlStr;
            e(tag, msg);
        }
    }

    private static void logString(int type, String tag, String msg, Object... objects) {
        if (!sDebug) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            tag = generateTag();
        }

        // Without arguments the text is logged verbatim, so d("100%") prints 100% while d("%d%%",
        // 5) prints 5%.
        if (objects != null && objects.length > 0) {
            try {
                msg = String.format(msg, objects);
            } catch (IllegalFormatException ex) {
                printLog(LogLevel.TYPE_ERROR, tag, Log.getStackTraceString(ex));
            }
        }

        if (msg.length() <= LINE_MAX) {
            printLog(type, tag, msg);
            return;
        } else {
            List<String> largeStr = largeStringToList(msg);
            for (String s : largeStr) {
                printLog(type, tag, s);
            }
        }
    }

    private static void printLog(int type, String tag, String msg) {
        // An unknown level value matches no case and nothing is printed.
        switch (type) {
            case LogLevel.TYPE_VERBOSE:
                Log.v(tag, msg);
                break;
            case LogLevel.TYPE_DEBUG:
                Log.d(tag, msg);
                break;
            case LogLevel.TYPE_INFO:
                Log.i(tag, msg);
                break;
            case LogLevel.TYPE_WARN:
                Log.w(tag, msg);
                break;
            case LogLevel.TYPE_ERROR:
                Log.e(tag, msg);
                break;
            case LogLevel.TYPE_WTF:
                Log.wtf(tag, msg);
                break;
        }
    }

    private static String generateTag() {
        // Returns the pending thread tag once, then falls back to DEFAULT_TAG.
        String tag = localTag.get();
        if (!TextUtils.isEmpty(tag)) {
            localTag.remove();
            return tag;
        }
        return DEFAULT_TAG;
    }

    /**
     * Splits into LINE_MAX-character pieces plus the remainder. For example, 2500 characters give
     * pieces of 1024, 1024 and 452. An exact multiple such as 2048 gives two pieces.
     */
    public static List<String> largeStringToList(String msg) {
        int len = LINE_MAX;
        List<String> stringList = new ArrayList<>();
        int count = msg.length() / len;
        if (count > 0) {
            int index = 0;
            for (int i = 0; i < count; i++) {
                String value = msg.substring(index, index + len);
                stringList.add(value);
                index += len;
            }
            if (index < msg.length()) {
                stringList.add(msg.substring(index));
            }
        } else {
            // Text shorter than LINE_MAX, including an empty string, is returned as a single
            // element.
            stringList.add(msg);
        }
        return stringList;
    }

    /**
     * Level keys used only to pick the Log method in printLog; no threshold compares them.
     */
    public interface LogLevel {

        int TYPE_ERROR = 5;
        int TYPE_WARN = 4;
        int TYPE_INFO = 3;
        int TYPE_DEBUG = 2;
        int TYPE_VERBOSE = 1;
        int TYPE_WTF = 6;

    }
}
