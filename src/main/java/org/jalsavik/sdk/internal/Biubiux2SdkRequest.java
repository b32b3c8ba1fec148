/*
 * Adapts the generic request to a JSON API that wraps results in a status and data envelope. The
 * constructor wraps the caller's Biubiux2Callback in a listener. parseNetworkResponse turns the
 * body into a JSONObject, and deliverResponse passes it to that listener, which routes it to
 * onSuccess or onFailure and then onComplete. Network errors reach the callback through
 * deliverError and also end with onComplete.
 */
package org.jalsavik.sdk.internal;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Biubiux2SdkRequest extends Biubiux2Request<JSONObject> {
    /**
     * This lock is separate from the one in Biubiux2Request; it only serialises deliverResponse
     * calls on this instance.
     */
    private final Object lock = new Object();

    public Biubiux2SdkRequest(int method, String url, final Biubiux2Callback<JSONObject> callback) {
        super(method, url, new Biubiux2RequestListener<JSONObject>() {
            private static final int STATUS_SUCCESS = 200;

            @Override
            public void onStart() {
                if (Biubiux2Preconditions.nonNull(callback)) {
                    callback.onStart();
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                // A null result still ends the callback with onComplete, without onSuccess or
                // onFailure.
                if (Biubiux2Preconditions.isNull(response)) {
                    if (Biubiux2Preconditions.nonNull(callback)) {
                        callback.onComplete();
                    }
                } else {
                    // optInt gives 0 when status is absent or not numeric, so such a reply is
                    // reported as a failure with code 0.
                    int status = response.optInt("status");
                    if (status != STATUS_SUCCESS) {
                        if (Biubiux2Preconditions.nonNull(callback)) {
                            callback.onFailure(status, parseError(response));
                            callback.onComplete();
                        }
                    } else {
                        if (Biubiux2Preconditions.nonNull(callback)) {
                            // Only the data object is passed on; optJSONObject gives null if data
                            // is missing or is not an object.
                            callback.onSuccess(response.optJSONObject("data"));
                            callback.onComplete();
                        }
                    }
                }
            }

            @Override
            public void onError(Biubiux2Exception error) {
                if (Biubiux2Preconditions.nonNull(callback)) {
                    callback.onError(error);
                    callback.onComplete();
                }
            }

            // Appends the entries of data.err to message, so
            // {"message":"bad","data":{"err":["a","b"]}} gives "bad:a,b"; without data, err or any
            // entries it returns message alone.
            private String parseError(JSONObject errorObject) {
                String errMsg = errorObject.optString("message");
                StringBuilder errMsgBuilder = new StringBuilder(errMsg);
                JSONObject data = errorObject.optJSONObject("data");
                if (Biubiux2Preconditions.isNull(data)) {
                    return errMsg;
                }
                JSONArray errInfo = data.optJSONArray("err");
                if (Biubiux2Preconditions.isNull(errInfo)) {
                    return errMsg;
                }
                int errLen = errInfo.length();
                if (errLen == 0) {
                    return errMsg;
                }
                errMsgBuilder.append(":");
                for (int i = 0; i < errLen; i++) {
                    errMsgBuilder.append(errInfo.optString(i));
                    errMsgBuilder.append(",");
                }
                try {
                    // Drops the comma appended after the last entry.
                    errMsgBuilder.deleteCharAt(errMsgBuilder.lastIndexOf(","));
                } catch (Exception e) {
                    // ignored
                }
                return errMsgBuilder.toString();
            }
        });
    }

    @Override
    protected void deliverResponse(JSONObject result) {
        synchronized (lock) {
            if (requestListener != null) {
                requestListener.onResponse(result);
            }
        }
    }

    @Override
    public Biubiux2Response<JSONObject> parseNetworkResponse(Biubiux2Response response) {
        String url = getUrl();
        Biubiux2Logger.d(url, "参数：" + getRequestParameters().keySet());
        try {
            // Bytes are decoded with the platform default charset, and the log shows only the
            // parameter names.
            String jsonString = new String(response.getResponseContents(), Charset.defaultCharset());
            Biubiux2Logger.json(url, jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            return Biubiux2Response.success(jsonObject);
        } catch (UnsupportedOperationException | JSONException e) {
            String jsonString = new String(response.getResponseContents());
            Biubiux2Logger.d(url, jsonString);
            return Biubiux2Response.error(new Biubiux2Exception(jsonString));
        }
    }
}
