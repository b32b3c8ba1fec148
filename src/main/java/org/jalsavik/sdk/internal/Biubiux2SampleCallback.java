/*
 * Partial Biubiux2Callback for JSON results: onStart and onComplete write debug log lines, onError
 * and onFailure do nothing, and onSuccess is left to subclasses.
 */
package org.jalsavik.sdk.internal;

import org.json.JSONObject;

public abstract class Biubiux2SampleCallback implements Biubiux2Callback<JSONObject> {


    @Override
    public void onStart() {
        Biubiux2Logger.d("开始请求");
    }

    @Override
    public void onError(Biubiux2Exception error) {

    }

    @Override
    public void onFailure(int errCode, String errMsg) {

    }

    @Override
    public void onComplete() {
        Biubiux2Logger.d("请求结束");
    }
}
