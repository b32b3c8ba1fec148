/*
 * Creates a payment order by POSTing the caller's non-null parameters to AnyConfig.getPayOrder()
 * and reports through the given listener. A reply counts as success only with code 1000 and a data
 * object. That object is converted to a map by JsonUtils for the channel's payment; anything else
 * reaches onFailure. The singleton keeps no state between orders.
 */
package soltetec.anysdk.api.purchase;

import android.app.Activity;

import org.jalsavik.sdk.internal.Biubiux2Exception;
import org.jalsavik.sdk.internal.Biubiux2JSONObjectRequest;
import org.jalsavik.sdk.internal.Biubiux2NetWorkDispatcher;
import org.jalsavik.sdk.internal.Biubiux2Request;
import org.jalsavik.sdk.internal.Biubiux2RequestListener;
import org.jalsavik.sdk.internal.Biubiux2UrlConnection;
import org.json.JSONObject;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.common.base.utils.JsonUtils;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 向Any服务器创建订单, 成功时把订单参数交给渠道支付
 */
public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    private static volatile PurchaseManager INSTANCE = null;

    private PurchaseManager() {
    }

    public static PurchaseManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PurchaseManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * listener is called without a null check on every path, so it must be supplied. Unlike
     * AccountManager.verify, no sdkId, appId or merchantId is added here.
     */
    public void createOrderId(Activity activity, HashMap<String, Object> params, final DPSCallBackListener listener) {
        Biubiux2JSONObjectRequest request = new Biubiux2JSONObjectRequest(Biubiux2Request.Method.POST, AnyConfig.getPayOrder(),
                new Biubiux2RequestListener<JSONObject>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(TAG, response);
                        JSONObject data = response.optJSONObject("data");
                        // Both checks share one failure path. Code 1000 with no data gives
                        // onFailure(1000, msg), and a reply without a code gives 0 from optInt.
                        if (response.optInt("code") != 1000 || data == null) {
                            listener.onFailure(response.optInt("code"), response.optString("msg"));
                            return;
                        }
                        listener.onSuccess(JsonUtils.jsonStrToMap(data.toString()));
                    }

                    @Override
                    public void onError(Biubiux2Exception error) {
                        // -1 marks a transport or parsing error, kept apart from the codes the
                        // server returns. The message becomes "null" if the exception has none.
                        listener.onFailure(-1, String.valueOf(error.getMessage()));
                    }
                });
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                request.addParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        new Biubiux2NetWorkDispatcher(request, new Biubiux2UrlConnection()).start();
    }
}
