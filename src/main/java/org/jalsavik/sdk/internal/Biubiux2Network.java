/*
 * Builds signed POST requests for the activation check and activation endpoints. commonParameters
 * starts a key-sorted map with gameId, channel and a millisecond timestamp, and each endpoint
 * method adds the user fields. post adds a SHA-256 signature over the sorted pairs plus the secret
 * key from manifest meta-data. commonPost wraps the map in a request, fires deliverStart on the
 * caller's thread and starts a dispatcher thread that performs the call.
 */
package org.jalsavik.sdk.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONObject;

public class Biubiux2Network {

    /**
     * Read from a system property once at class load; CHECK_ACTIVE and ACTIVE are built from it
     * then, so a later change to the property has no effect.
     */
    public static final String HOST = System.getProperty("biubiux2.host", "https://api.sdk-service.example/");

    public static final String KEY_GAME_ID = "BIUBIUX2_GAME_ID";

    public static final String KEY_SECRET_KEY = "BIUBIUX2_SECRET_KEY";

    public static final String CHECK_ACTIVE = HOST + "api/user/needActive";
    public static final String ACTIVE = HOST + "api/user/active";

    private Biubiux2Network() {
    }

    public static void checkActivation(Context context, String uid, String openKey, Biubiux2Callback<JSONObject> callback) {
        Map<String, String> commonMap = commonParameters(context);
        // The uid is sent as both uid and openId.
        commonMap.put("uid", uid);
        commonMap.put("openId", uid);
        commonMap.put("openKey", openKey);
        post(context, CHECK_ACTIVE, commonMap, callback);
    }

    public static void active(Context context, String uid, String accessToken, String code, Biubiux2Callback<JSONObject> callback) {
        Map<String, String> commonMap = commonParameters(context);
        commonMap.put("uid", uid);
        commonMap.put("openId", uid);
        // The access token is sent under the openKey name, as in checkActivation.
        commonMap.put("openKey", accessToken);
        commonMap.put("code", code);
        post(context, ACTIVE, commonMap, callback);
    }

    private static void post(Context context, String url, Map<String, String> parameters, Biubiux2Callback<JSONObject> callback) {
        // The signature is computed before sign is added, so it never covers itself.
        String sign = generateSign(context, parameters);
        parameters.put("sign", sign);
        commonPost(context, url, parameters, callback);
    }

    private static void commonPost(Context context, String url, Map<String, String> parameters, Biubiux2Callback<JSONObject> callback) {
        Biubiux2SdkRequest sdkRequest = new Biubiux2SdkRequest(Biubiux2Request.Method.POST, url, callback);
        sdkRequest.addParameters(parameters);
        Biubiux2UrlConnection connection = new Biubiux2UrlConnection();
        Biubiux2NetWorkDispatcher dispatcher = new Biubiux2NetWorkDispatcher(sdkRequest, connection);
        // deliverStart runs before the worker thread starts, so the start notice goes out before
        // any network work.
        sdkRequest.deliverStart();
        dispatcher.start();
    }

    private static Map<String, String> commonParameters(Context context) {
        // ConcurrentSkipListMap rejects null values, so a null uid, token or code throws
        // NullPointerException on put. Its ascending key order fixes the signing order.
        Map<String, String> commonMap = new ConcurrentSkipListMap<>(String::compareTo);
        // When the meta-data is missing, getGameId gives -1 and the id 1 is sent instead.
        commonMap.put("gameId", getGameId(context) == -1 ? "1" : getGameId(context) + "");
        commonMap.put("channel", "bili");
        commonMap.put("_t", System.currentTimeMillis() + "");
        return commonMap;
    }

    private static String generateSign(Context context, Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        // Concatenates key then value in key order; for active this gives
        // _t<ms>channel<ch>code<code>gameId<id>openId<uid>openKey<token>uid<uid>, and the secret
        // key is appended before hashing.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            sb.append(entry.getKey());
            sb.append(entry.getValue());
        }
        // Only the signed keys are logged: the values hold the user's id and access token.
        Biubiux2Logger.d("a = " + parameters.keySet());
        sb.append(getSecretKey(context));
        return Biubiux2SecurityUtil.sha256(sb.toString());
    }

    /**
     * Returns -1 when the package cannot be found or the key is absent.
     */
    public static int getGameId(Context context) {
        try {
            return readIntMetaData(context, KEY_GAME_ID);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getSecretKey(Context context) {
        try {
            return readStringMetaData(context, KEY_SECRET_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String readStringMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = getAppInfo(context);
        Bundle extras = appInfo.metaData;
        if (Biubiux2Preconditions.isNull(extras)) {
            return null;
        }
        // Bundle.getString gives null when the value is not a string, for example numeric
        // meta-data.
        return extras.containsKey(key) ? extras.getString(key) : null;
    }

    private static int readIntMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = getAppInfo(context);
        Bundle extras = appInfo.metaData;
        if (Biubiux2Preconditions.isNull(extras)) {
            return -1;
        }
        // Bundle.getInt gives 0 when the value is not an integer, for example a quoted string.
        return extras.containsKey(key) ? extras.getInt(key) : -1;
    }

    private static ApplicationInfo getAppInfo(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Without GET_META_DATA, ApplicationInfo.metaData stays null and both readers return their
        // defaults.
        return pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }


}
