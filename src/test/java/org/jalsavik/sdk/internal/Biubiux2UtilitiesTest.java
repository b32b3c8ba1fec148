/*
 * Robolectric tests that fix the behaviour of the internal helpers: how the logger splits and
 * formats, the input checks, the hex digests, resource lookup by name and the toast. Before each
 * test, debug logging is switched on and ShadowLog is emptied. The logged helper then returns only
 * this test's messages for one tag, in the order they were written. Fixtures come from repeat, so
 * the length expectations can be read straight from the assertions.
 */
package org.jalsavik.sdk.internal;

import android.content.Context;

import com.soltetec.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Biubiux2Logger, Biubiux2Preconditions, Biubiux2SecurityUtil, Biubiux2ResourceHelper and
 * Biubiux2Utils.
 */
@RunWith(RobolectricTestRunner.class)
public class Biubiux2UtilitiesTest {

    @Before
    public void debugOn() {
        // The debug switch is static, and loggerSplitsLongMessagesIntoWholePieces turns it off.
        // Without this reset, any test that runs after that one would log nothing and fail,
        // depending on run order.
        Biubiux2Logger.setsDebug(true);
        // Clearing here means getLogsForTag sees only entries written during the current test, so
        // index-based checks such as get(1) stay exact.
        ShadowLog.clear();
    }

    /**
     * Collects only the message text, without level or tag, for one exact tag. The result is an
     * empty list when nothing was logged under that tag.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Builds a string of `length` 'x' characters; repeat(0) is empty. String.repeat needs Java 11
     * or later.
     */
    private static String repeat(int length) {
        return "x".repeat(length);
    }

    @Test
    public void loggerSplitsLongMessagesIntoWholePieces() {
        // Passes only if LINE_MAX is 1024, since a message of LINE_MAX characters is expected back
        // as a single 1024-character piece.
        Biubiux2Logger.d("t", repeat(Biubiux2Logger.LINE_MAX));
        assertEquals(List.of(repeat(1024)), logged("t"));
        ShadowLog.clear();
        // 2048 is exactly two pieces of 1024, and the expectation shows that no empty third piece
        // follows.
        Biubiux2Logger.d("t", repeat(2048));
        assertEquals(List.of(repeat(1024), repeat(1024)), logged("t"));
        // 2500 = 1024 + 1024 + 452: pieces are cut from the start, and the remainder comes last.
        assertEquals(List.of(repeat(1024), repeat(1024), repeat(452)), Biubiux2Logger.largeStringToList(repeat(2500)));
        // With debug off, d writes nothing at all.
        Biubiux2Logger.setsDebug(false);
        Biubiux2Logger.d("off", "hidden");
        assertTrue(logged("off").isEmpty());
    }

    @Test
    public void loggerFormatsArgumentsAndUsesTheThreadsTagOnce() {
        // The tag applies to one call only: "5%" goes under "once", and the very next call already
        // falls back to DEFAULT_TAG.
        Biubiux2Logger.setTag("once");
        Biubiux2Logger.i("%d%%", 5);
        // With no arguments, the text is expected unchanged. A lone trailing % would make
        // String.format throw.
        Biubiux2Logger.i("100%");
        assertEquals(List.of("5%"), logged("once"));
        assertEquals(List.of("100%"), logged(Biubiux2Logger.DEFAULT_TAG));
    }

    @Test
    public void loggerPrettyPrintsJsonAndXml() {
        Biubiux2Logger.json("j", "{\"a\":1}");
        // Expects four-space indentation and ": " between key and value.
        assertEquals(List.of("{\n    \"a\": 1\n}"), logged("j"));
        Biubiux2Logger.json("j", "{broken");
        // Index 1 is the entry for the broken input; index 0 is the earlier valid output. Bad JSON
        // is reported at ERROR level under the same tag.
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("j").get(1).type);
        Biubiux2Logger.xml("x", "<a><b>1</b></a>");
        String xml = logged("x").get(0);
        // The check uses contains and a leading newline, so the pretty XML may carry text before
        // <a>. Children are indented by two spaces.
        assertTrue(xml, xml.contains("\n<a>\n  <b>1</b>\n</a>"));
    }

    @Test
    public void preconditionsCheckFormats() {
        assertTrue(Biubiux2Preconditions.isEmailValid("a.b-c@mail.com"));
        // An address with no dot after the @ is rejected, as are a bare "@" and the empty string.
        assertFalse(Biubiux2Preconditions.isEmailValid("a@b"));
        assertFalse(Biubiux2Preconditions.isEmailValid("@"));
        assertFalse(Biubiux2Preconditions.isEmailValid(""));
        assertTrue(Biubiux2Preconditions.isPhoneNum("13800138000"));
        // Phone numbers must be 11 digits and start with 1. The next two cases reject a wrong
        // first digit and a letter, and checkPhoneNum rejects 12 digits.
        assertFalse(Biubiux2Preconditions.isPhoneNum("23800138000"));
        assertFalse(Biubiux2Preconditions.isPhoneNum("1380013800a"));
        assertFalse(Biubiux2Preconditions.checkPhoneNum("138001380001"));
        assertTrue(Biubiux2Preconditions.checkValidCode("1234"));
        assertFalse(Biubiux2Preconditions.checkValidCode("123"));
        // Only the length is exercised: 18 characters pass even when none are digits, and 17 fail.
        assertTrue(Biubiux2Preconditions.checkIdCardNum(repeat(18)));
        assertFalse(Biubiux2Preconditions.checkIdCardNum(repeat(17)));
        // Passwords of 8 to 16 characters pass, both ends included; 17 fail.
        assertTrue(Biubiux2Preconditions.isPasswordValid(repeat(8)));
        assertTrue(Biubiux2Preconditions.isPasswordValid(repeat(16)));
        assertFalse(Biubiux2Preconditions.isPasswordValid(repeat(17)));
        assertTrue(Biubiux2Preconditions.equals(null, null));
        assertFalse(Biubiux2Preconditions.equals("a", null));
        assertTrue(Biubiux2Preconditions.contains(List.of("a", "b"), "b"));
        // An empty value never counts as contained, even when the list holds "".
        assertFalse(Biubiux2Preconditions.contains(List.of("a", ""), ""));
        assertTrue(Biubiux2Preconditions.isNullOrEmpty(new ArrayList<String>()));
        assertEquals("d", Biubiux2Preconditions.requireNonNullElse(null, "d"));
    }

    @Test(expected = NullPointerException.class)
    public void requireNonNullThrows() {
        Biubiux2Preconditions.requireNonNull(null, "missing");
    }

    /**
     * Expects lowercase hex of the digest bytes: 32 characters for MD5, 64 for SHA-256, and 128
     * for SHA-512's 64 bytes.
     */
    @Test
    public void digestsAreLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Biubiux2SecurityUtil.md5("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Biubiux2SecurityUtil.sha256("abc"));
        assertEquals(128, Biubiux2SecurityUtil.sha512("abc").length());
        assertTrue(Biubiux2SecurityUtil.sha512("abc").startsWith("ddaf35a193617aba"));
        // Empty and null input both give null rather than a digest.
        assertNull(Biubiux2SecurityUtil.sha256(""));
        assertNull(Biubiux2SecurityUtil.md5(null));
    }

    @Test
    public void resourcesAreFoundByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.layout.biubiux2_active_dialog, Biubiux2ResourceHelper.getLayoutId(context, "biubiux2_active_dialog"));
        assertEquals(R.string.dpsanysdk_permission_write, Biubiux2ResourceHelper.getStringId(context, "dpsanysdk_permission_write"));
        // An unknown name gives 0 rather than throwing, so callers must check for 0.
        assertEquals(0, Biubiux2ResourceHelper.getStringId(context, "no_such_string"));
    }

    @Test
    public void toastShowsOnlyAMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty message shows no toast at all.
        Biubiux2Utils.showToast(context, "");
        assertEquals(0, ShadowToast.shownToastCount());
        Biubiux2Utils.showToast(context, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
