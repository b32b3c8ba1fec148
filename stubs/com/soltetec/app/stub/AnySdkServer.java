package com.soltetec.app.stub;

import org.jalsavik.sdk.internal.Biubiux2SecurityUtil;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's server, on 127.0.0.1: /any/login checks a channel's login and answers the
 * player, /any/create_sign/ creates an order. Answers are {"code":1000,"msg":...,"data":{...}},
 * or code 1001 with the reason.
 */
public class AnySdkServer extends LoopbackServer {
    private final Map<String, Integer> mPlayers = new HashMap<>();
    private int mOrders = 0;

    public AnySdkServer(int port) throws IOException {
        super(port, "/any/login", "/any/create_sign/");
    }

    @Override
    protected synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
        if (path.startsWith("/any/login")) {
            String lacking = missing(form, "uid", "token", "sdkId");
            if (lacking != null) {
                return new JSONObject().put("code", 1001).put("msg", "login lacks " + lacking);
            }
            String uid = form.get("uid");
            if (!mPlayers.containsKey(uid)) {
                mPlayers.put(uid, 100000 + mPlayers.size() + 1);
            }
            JSONObject data = new JSONObject().put("uid", uid).put("playerId", String.valueOf(mPlayers.get(uid)))
                    .put("token", UUID.randomUUID().toString());
            return new JSONObject().put("code", 1000).put("msg", "login success").put("data", data);
        }
        String lacking = missing(form, "sdkId", "uid", "productId", "payMoney");
        if (lacking != null) {
            return new JSONObject().put("code", 1001).put("msg", "order lacks " + lacking);
        }
        if (!form.get("payMoney").matches("[1-9][0-9]*")) {
            return new JSONObject().put("code", 1001).put("msg", "payMoney must be a positive whole number");
        }
        String orderId = "DPS" + form.get("sdkId") + "-" + (++mOrders);
        JSONObject data = new JSONObject().put("orderId", orderId)
                .put("productId", form.get("productId"))
                .put("productName", form.get("productName"))
                .put("payMoney", form.get("payMoney"))
                .put("uid", form.get("uid"))
                .put("extensionInfo", form.get("extensionInfo"))
                .put("sign", Biubiux2SecurityUtil.md5(orderId + form.get("productId") + form.get("payMoney")));
        return new JSONObject().put("code", 1000).put("msg", "order created").put("data", data);
    }
}
