/*
 * Reflects over an object's own fields into a map from field name to value.
 */
package soltetec.anysdk.common.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ObjectUtils {

    /**
     * 对象的字段转成map, 键为字段名
     */
    public static HashMap<String, Object> objectToMap(Object object) {
        HashMap<String, Object> map = new HashMap<>();
        // getDeclaredFields skips inherited fields. Static fields are skipped below, and null
        // values are kept as null entries, so an unset String field maps to null.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                map.put(field.getName(), field.get(object));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
