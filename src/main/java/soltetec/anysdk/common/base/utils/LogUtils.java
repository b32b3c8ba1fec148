/*
 * Thin wrapper over Biubiux2Logger. setDebugLogModel switches its debug flag, and d turns any
 * object into text with String.valueOf, so a JSONObject prints as JSON and null as "null".
 */
package soltetec.anysdk.common.base.utils;

import org.jalsavik.sdk.internal.Biubiux2Logger;

/**
 * SDK日志, 交给Biubiux2Logger输出; 只有调试模式下输出
 */
public class LogUtils {

    public static void setDebugLogModel(boolean isDebug) {
        Biubiux2Logger.setsDebug(isDebug);
    }

    public static void d(String tag, Object msg) {
        Biubiux2Logger.d(tag, String.valueOf(msg));
    }

    public static void debug_d(String tag, String msg) {
        Biubiux2Logger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Biubiux2Logger.e(tag, msg);
    }
}
