/*
 * Stores string pairs in the private SharedPreferences file named by NAME.
 */
package soltetec.anysdk.common.base.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在SharedPreferences中的缓存
 */
public class SharePreferencesCache extends BaseCache {
    private static final String NAME = "dps_anysdk_cache";
    private final SharedPreferences mPreferences;

    public SharePreferencesCache(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so put never blocks,
        // but a crash right after may lose the write.
        mPreferences.edit().putString(key, value).apply();
    }
}
