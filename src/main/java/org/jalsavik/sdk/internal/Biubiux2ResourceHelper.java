/*
 * Resolves Android resource ids from a resource type and a name through Resources.getIdentifier,
 * caching found ids in a static map under keys like "layout_main".
 */
package org.jalsavik.sdk.internal;

import android.content.Context;

import java.util.HashMap;

public class Biubiux2ResourceHelper {

    private static final HashMap<String, Integer> sIdMap = new HashMap<>();

    public static int getLayoutId(final Context context, final String idName) {
        return getIdByName(context, "layout", idName);
    }

    public static int getStringId(final Context context, final String idName) {
        return getIdByName(context, "string", idName);
    }

    private static int getIdByName(final Context context, final String className, final String idName) {
        final String key = className + "_" + idName;
        final Integer id = sIdMap.get(key);
        if (id != null) {
            return id;
        }
        final int value = context.getResources().getIdentifier(idName, className, context.getPackageName());
        // getIdentifier returns 0 when nothing matches; zeros are not cached, so a missing name is
        // looked up again on every call.
        if (value != 0) {
            sIdMap.put(key, value);
        }
        return value;
    }

}
