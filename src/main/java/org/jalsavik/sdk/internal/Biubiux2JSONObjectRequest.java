/*
 * Turns a raw response body into a JSONObject and hands it to the request's listener. The
 * dispatcher thread calls parseNetworkResponse, and deliverResponse runs later with the parsed
 * object.
 */
package org.jalsavik.sdk.internal;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class Biubiux2JSONObjectRequest extends Biubiux2Request<JSONObject> {

    private final Object lock = new Object();

    private final Biubiux2RequestListener<JSONObject> requestListener;

    public Biubiux2JSONObjectRequest(int method, String url, Biubiux2RequestListener<JSONObject> requestListener) {
        super(method, url, requestListener);
        this.requestListener = requestListener;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        Biubiux2RequestListener<JSONObject> listener;
        // The listener is read under the lock and then called outside it, so the callback never
        // runs while the lock is held.
        synchronized (lock) {
            listener = requestListener;
        }
        if (Biubiux2Preconditions.nonNull(listener)) {
            listener.onResponse(response);
        }
    }

    @Override
    public Biubiux2Response<JSONObject> parseNetworkResponse(Biubiux2Response response) {
        try {
            // The bytes are decoded with the platform default charset before JSON parsing.
            String jsonString = new String(response.getResponseContents(), Charset.defaultCharset());
            return Biubiux2Response.success(new JSONObject(jsonString));
        } catch (UnsupportedOperationException | JSONException e) {
            // On a parse failure the raw body becomes the error message; a body of OK, for
            // example, gives an error whose message is OK.
            String jsonString = new String(response.getResponseContents());
            return Biubiux2Response.error(new Biubiux2Exception(jsonString));
        }
    }

}
