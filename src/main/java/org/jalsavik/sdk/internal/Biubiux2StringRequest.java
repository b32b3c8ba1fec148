/*
 * Request whose result is the response body decoded as text with the platform default charset;
 * deliverResponse passes it to the listener given at construction.
 */
package org.jalsavik.sdk.internal;

import java.nio.charset.Charset;

public class Biubiux2StringRequest extends Biubiux2Request<String>{
    private final Object lock = new Object();
    /**
     * Holds the same listener handed to the superclass; deliverResponse reads it under this
     * class's own lock, as deliverStart and deliverError do with theirs.
     */
    private final Biubiux2RequestListener<String> requestListener;
    public Biubiux2StringRequest(int method, String url, Biubiux2RequestListener<String> listener) {
        super(method, url, listener);
        this.requestListener = listener;
    }

    @Override
    protected void deliverResponse(String result) {
        Biubiux2RequestListener<String> temp;
        synchronized (lock) {
            temp = requestListener;
        }
        if (temp != null) {
            temp.onResponse(result);
        }
    }

    @Override
    public Biubiux2Response<String> parseNetworkResponse(Biubiux2Response response) {
        try {
            // The content is not checked, so every decoded body counts as a success.
            String stringResponse = new String(response.getResponseContents(), Charset.defaultCharset());
            return Biubiux2Response.success(stringResponse);
        } catch (UnsupportedOperationException e) {
            String stringResponse = new String(response.getResponseContents());
            return Biubiux2Response.error(new Biubiux2Exception(stringResponse));
        }
    }
}
