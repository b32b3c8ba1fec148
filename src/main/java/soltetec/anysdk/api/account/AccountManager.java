/*
 * Turns a channel's login or account switch into a POST to the login server. Every outcome,
 * including failures and logout, is reported through the one listener set by
 * setLoginCallBackLister. login and switchAccount differ only in the event number that verify
 * carries into callBack; logout answers at once without a request. The response handler updates
 * mLoginState, which becomes true on a verified login and false only on logout, and builds the
 * AccountBean handed back in the result map.
 */
package soltetec.anysdk.api.account;

import android.app.Activity;

import org.jalsavik.sdk.internal.Biubiux2Exception;
import org.jalsavik.sdk.internal.Biubiux2JSONObjectRequest;
import org.jalsavik.sdk.internal.Biubiux2NetWorkDispatcher;
import org.jalsavik.sdk.internal.Biubiux2Request;
import org.jalsavik.sdk.internal.Biubiux2RequestListener;
import org.jalsavik.sdk.internal.Biubiux2UrlConnection;
import org.json.JSONObject;

import soltetec.anysdk.api.account.bean.AccountBean;
import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Any的账号中心: 把渠道的登录结果交给登录服务器验证, 结果以
 * event(100登录, 101切换, 103注销), code(1000成功, 1001失败), msg, accountBean 回调
 */
public class AccountManager {
    private static final String TAG = "AccountManager";
    /**
     * volatile, together with the synchronized second null check in getInstance, makes sure only
     * one instance is created and that other threads see it fully built.
     */
    private static volatile AccountManager INSTANCE = null;
    private DPSCallBackListener mLoginCallBackLister;
    /**
     * Set true only when the server returns code 1000. A failed verification leaves it as it was,
     * and only logout clears it.
     */
    private boolean mLoginState = false;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AccountManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountManager();
                }
            }
        }
        return INSTANCE;
    }

    public void setLoginCallBackLister(DPSCallBackListener listener) {
        mLoginCallBackLister = listener;
    }

    public boolean getLoginState() {
        return mLoginState;
    }

    public void login(Activity activity, HashMap<String, Object> params) {
        verify(100, params);
    }

    public void switchAccount(Activity activity, HashMap<String, Object> params) {
        verify(101, params);
    }

    public void logout(Activity activity) {
        mLoginState = false;
        // Logout is local: no request is sent, and the result always carries event 103, code 1000
        // and no accountBean.
        callBack(103, 1000, "logout success", null);
    }

    /**
     * 渠道的登录结果发送到登录服务器
     */
    private void verify(final int event, HashMap<String, Object> params) {
        Biubiux2JSONObjectRequest request = new Biubiux2JSONObjectRequest(Biubiux2Request.Method.POST, AnyConfig.LOGIN,
                new Biubiux2RequestListener<JSONObject>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(TAG, response);
                        // Any code other than 1000 becomes 1001 with the server's msg. For
                        // example, a reply with code 2001 and msg "expired" during login reports
                        // event 100, code 1001, msg "expired".
                        if (response.optInt("code") != 1000) {
                            callBack(event, 1001, response.optString("msg"), null);
                            return;
                        }
                        JSONObject data = response.optJSONObject("data");
                        AccountBean accountBean = new AccountBean();
                        accountBean.setUid(data.optString("uid"));
                        accountBean.setPlayerId(data.optString("playerId"));
                        accountBean.setToken(data.optString("token"));
                        mLoginState = true;
                        callBack(event, 1000, response.optString("msg"), accountBean);
                    }

                    @Override
                    public void onError(Biubiux2Exception error) {
                        // String.valueOf keeps msg as text, giving "null" when the exception has
                        // no message.
                        callBack(event, 1001, String.valueOf(error.getMessage()), null);
                    }
                });
        // Caller entries with null values are dropped and the rest are sent as strings, so an
        // Integer 5 becomes "5". The config fields below are added after them.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                request.addParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        request.addParameter("sdkId", AnyConfig.getAny_sdk_id());
        request.addParameter("appId", AnyConfig.getAny_app_id());
        request.addParameter("merchantId", AnyConfig.getAny_merchant_id());
        request.addParameter("deviceId", AnyConfig.getUniquePsuedoID());
        new Biubiux2NetWorkDispatcher(request, new Biubiux2UrlConnection()).start();
    }

    /**
     * Every result, failures included, goes to onSuccess, so callers must check code. Without a
     * listener the result is dropped.
     */
    private void callBack(int event, int code, String msg, AccountBean accountBean) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("event", event);
        result.put("code", code);
        result.put("msg", msg);
        if (accountBean != null) {
            result.put("accountBean", accountBean);
        }
        if (mLoginCallBackLister != null) {
            mLoginCallBackLister.onSuccess(result);
        }
    }
}
