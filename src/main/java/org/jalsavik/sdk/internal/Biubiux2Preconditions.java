/*
 * Static helpers: null and equality checks in the style of java.util.Objects, collection emptiness
 * tests, and format checks for activation codes, ID numbers, phone numbers, emails and passwords.
 * Each check is a pure function of its arguments, and the text checks treat null and empty input
 * as invalid, except where noted below.
 */
package org.jalsavik.sdk.internal;

import android.text.TextUtils;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Biubiux2Preconditions {

    /**
     * Exactly 11 digits starting with 1; 13800000000 matches, 23800000000 does not.
     */
    public static final String PATTERN_PHONE = "^1[0-9]{10}$";

    public static final String PATTERN_EMAIL = "^[\\-\\_0-9a-zA-Z\\.]+@[a-zA-Z0-9]+\\.[a-zA-Z]+$";

    private Biubiux2Preconditions() {

    }

    public static boolean equals(Object a, Object b) {
        // Two nulls count as equal; otherwise a's equals decides.
        return a == b || a != null && a.equals(b);
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static <T> T requireNonNullElse(T obj, T defaultObj) {
        // Throws NullPointerException with the message defaultObj only when both arguments are
        // null.
        return (obj != null) ? obj : requireNonNull(defaultObj, "defaultObj");
    }

    public static <T> boolean isNullOrEmpty(Collection<T> collection) {
        return isNull(collection) || collection.isEmpty();
    }

    public static <T> boolean nonNullAndNonEmpty(Collection<T> collection) {
        return nonNull(collection) && !collection.isEmpty();
    }

    /**
     * 检测激活码是否合法 不为空并且不少于4位为合法
     *
     * @param activeCode
     * @return
     */
    public static boolean checkValidCode(String activeCode) {
        // Only the length is checked, so any four characters, spaces included, pass.
        return (!TextUtils.isEmpty(activeCode) && activeCode.length() >= 4);
    }

    /**
     * 检验身份证号是否合法
     *
     * @param idCardNum
     * @return
     */
    public static boolean checkIdCardNum(String idCardNum) {
        // Only the length of 18 is checked, not the characters.
        return (!TextUtils.isEmpty(idCardNum) && idCardNum.length() == 18);
    }

    /**
     * 是否是手机号码
     *
     * @param phoneNum
     * @return
     */
    public static boolean isPhoneNum(String phoneNum) {
        // phoneNum must not be null, because toCharArray is called before any check; an empty
        // string passes this loop and then fails in checkPhoneNum.
        char[] chars = phoneNum.toCharArray();
        for (char aChar : chars) {
            if (!Character.isDigit(aChar)) {
                return false;
            }
        }
        return checkPhoneNum(phoneNum);
    }

    /**
     * 判断手机号是否合法
     *
     * @param phoneNum
     * @return
     */
    public static boolean checkPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum))
            return false;
        if (phoneNum.length() < 11)
            return false;

        // The pattern is compiled again on every call.
        final Pattern pattern = Pattern.compile(PATTERN_PHONE);
        final Matcher matcher = pattern.matcher(phoneNum);

        if (!matcher.matches())
            return false;

        return true;
    }

    /**
     * 判断邮决格式是否合法
     *
     * @param email
     * @return
     */
    public static boolean isEmailValid(String email) {
        if (TextUtils.isEmpty(email))
            return false;
        return getMatcher(PATTERN_EMAIL, email).matches();
    }

    /**
     * 检测密码是否合法 不为空并且不少于8位不大于16位为合法
     *
     * @param password
     * @return
     */
    public static boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password))
            return false;

        // Both bounds are inclusive: 8 and 16 characters pass, 7 and 17 fail.
        return password.length() >= 8 && password.length() <= 16;
    }

    private static Matcher getMatcher(String regex, String text) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(text);
    }


    public static boolean contains(Collection<String> collection, String value) {
        // A null or empty value returns false before the collection is read; the collection itself
        // must not be null.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        for (String s : collection) {
            // TextUtils.equals tolerates null elements in the collection.
            if (TextUtils.equals(s, value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }

}
