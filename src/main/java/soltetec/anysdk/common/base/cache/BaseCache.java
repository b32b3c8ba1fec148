/*
 * Holds one process-wide cache. init(Application) creates a SharePreferencesCache, and its
 * instance init() stores it in sInstance. getInstance therefore returns null until then, and the
 * latest init wins.
 */
package soltetec.anysdk.common.base.cache;

import android.app.Application;

/**
 * SDK的键值缓存, 由子类决定保存方式
 */
public abstract class BaseCache {
    private static BaseCache sInstance;

    public static void init(Application application) {
        new SharePreferencesCache(application).init();
    }

    public static BaseCache getInstance() {
        return sInstance;
    }

    /**
     * 设为当前缓存
     */
    public BaseCache init() {
        sInstance = this;
        return this;
    }

    public abstract void put(String key, String value);
}
