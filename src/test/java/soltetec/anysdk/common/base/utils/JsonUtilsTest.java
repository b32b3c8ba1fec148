/*
 * Fixes JsonUtils: format indents with tabs and puts no space after colons, and isJson accepts
 * only objects, not arrays or text. jsonStrToMap turns each top-level value into its string form,
 * with a nested object kept as compact JSON text. Empty or broken input gives an empty map instead
 * of an exception.
 */
package soltetec.anysdk.common.base.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void formatIndentsWithTabs() {
        assertEquals("{\n\t\"a\":1\n}", JsonUtils.format("{\"a\":1}"));
        assertEquals("{\n\t\"a\":[\n\t\t1,\n\t\t2\n\t]\n}", JsonUtils.format("{\"a\":[1,2]}"));
    }

    @Test
    public void isJsonAcceptsObjectsOnly() {
        assertTrue(JsonUtils.isJson("{}"));
        assertFalse(JsonUtils.isJson("[1]"));
        assertFalse(JsonUtils.isJson("text"));
    }

    @Test
    public void jsonStrToMapKeepsTopLevelValuesAsText() {
        HashMap<String, Object> map = JsonUtils.jsonStrToMap("{\"a\":1,\"b\":{\"c\":true},\"d\":\"e\"}");
        assertEquals("1", map.get("a"));
        assertEquals("{\"c\":true}", map.get("b"));
        assertEquals("e", map.get("d"));
        assertTrue(JsonUtils.jsonStrToMap("").isEmpty());
        assertTrue(JsonUtils.jsonStrToMap("{broken").isEmpty());
    }
}
