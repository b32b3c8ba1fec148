package com.soltetec.app.stub;

import org.jalsavik.sdk.internal.Biubiux2SecurityUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Biubiux2 server, on 127.0.0.1: api/user/needActive and api/user/active, signed
 * as Biubiux2Network.generateSign signs them. It is started with one uid and its activation code.
 */
public class Biubiux2Server extends LoopbackServer {
    private final String mSecretKey;
    private final String mUid;
    private final String mCode;
    private boolean mActivated = false;

    public Biubiux2Server(int port, String secretKey, String uid, String code) throws IOException {
        super(port, "/api/user/needActive", "/api/user/active");
        mSecretKey = secretKey;
        mUid = uid;
        mCode = code;
    }

    @Override
    protected synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
        TreeMap<String, String> signed = new TreeMap<>(form);
        String sign = signed.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        if (sign == null || !sign.equals(Biubiux2SecurityUtil.sha256(sb.append(mSecretKey).toString()))) {
            return failure(401, "签名错误", "sign");
        }
        String lacking = missing(form, "uid", "openKey");
        if (lacking != null) {
            return failure(400, "参数缺失", lacking);
        }
        boolean needActive = mUid.equals(form.get("uid")) && !mActivated;
        if (path.endsWith("needActive")) {
            return new JSONObject().put("status", 200).put("data", new JSONObject().put("needActive", needActive));
        }
        if (!needActive) {
            return failure(400, "无需激活", "uid");
        }
        if (!mCode.equals(form.get("code"))) {
            return failure(400, "激活码错误", "code");
        }
        mActivated = true;
        return new JSONObject().put("status", 200).put("data", new JSONObject().put("active", true));
    }

    private static JSONObject failure(int status, String message, String field) throws JSONException {
        return new JSONObject().put("status", status).put("message", message)
                .put("data", new JSONObject().put("err", new JSONArray().put(field)));
    }
}
