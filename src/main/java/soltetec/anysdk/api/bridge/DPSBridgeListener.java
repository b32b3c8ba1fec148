/*
 * Single-method callback carrying one result as a JSONObject.
 */
package soltetec.anysdk.api.bridge;

import org.json.JSONObject;

/**
 * 桥接回调, 把结果交给游戏
 */
public interface DPSBridgeListener {

    void onSuccess(JSONObject jObject);
}
