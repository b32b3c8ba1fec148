/*
 * Holds the description of one HTTP call (method code, URL, form parameters, headers, timeout and
 * tag) and forwards lifecycle events to a listener fixed at construction. Subclasses supply
 * parseNetworkResponse, which turns the raw Biubiux2Response into a typed one, and
 * deliverResponse, which hands that result on. Biubiux2UrlConnection reads the getters to build
 * the connection and calls getBody to write a form body. The lock guards the cancel flag and the
 * listener reads made before each callback.
 */
package org.jalsavik.sdk.internal;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class Biubiux2Request<T> {
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    /**
     * Shared by cancel, isCanceled and the deliver methods; the listener is read under it and
     * called outside it, so a callback never runs while the lock is held.
     */
    private final Object lock = new Object();
    private final Map<String, String> requestParameters = new HashMap<>();
    private final Map<String, String> requestHeaders = new HashMap<>();
    protected final Biubiux2RequestListener<T> requestListener;
    /**
     * Zero until setTimeoutMs is called; Biubiux2UrlConnection treats zero as its 30000 ms
     * default.
     */
    private int timeoutMs;
    private final int method;
    private final String url;
    private String tag;
    private boolean canceled;

    /**
     * Biubiux2UrlConnection sets an explicit request method only for GET and POST, and for HEAD it
     * reads no body.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
    }

    public Biubiux2Request(int method, String url, Biubiux2RequestListener<T> listener) {
        this.method = method;
        this.url = url;
        this.requestListener = listener;
    }

    public void deliverStart() {
        Biubiux2RequestListener<T> temp;
        synchronized (lock) {
            temp = requestListener;
        }
        if (temp != null) {
            temp.onStart();
        }
    }

    public void deliverError(Biubiux2Exception error) {
        Biubiux2RequestListener<T> temp;
        synchronized (lock) {
            temp = requestListener;
        }
        if (temp != null) {
            temp.onError(error);
        }

    }

    public Biubiux2Request<?> addParameter(final String name, final String value) {
        // Empty or null names and null values are dropped silently; a repeated name replaces the
        // earlier value.
        if (!TextUtils.isEmpty(name) && value != null) {
            this.requestParameters.put(name, value);
        }
        return this;
    }

    public Biubiux2Request<?> addParameters(final Map<String, String> parameters) {
        // Entries merge into the existing map, and incoming values win on duplicate names.
        if (parameters != null && !parameters.isEmpty()) {
            this.requestParameters.putAll(parameters);
        }
        return this;
    }

    public byte[] getBody() {
        // requestParameters is created with the object, so the encoding below runs even with no
        // parameters and gives a zero-length array.
        if (requestParameters == null && requestParameters.size() <= 0) {
            return null;
        }
        return encodeParameters(requestParameters, DEFAULT_PARAMS_ENCODING);
    }

    public void cancel() {
        synchronized (lock) {
            canceled = true;
        }
    }

    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    /**
     * Builds name=value pairs, each URL-encoded and followed by '&', so {q: "a b"} becomes
     * "q=a+b&"; HashMap iteration order decides the pair order.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append("&");
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is a charset every Java platform must support, so this wrapper only matters if
            // another encoding name is passed.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    public int getMethod() {
        return method;
    }

    protected abstract void deliverResponse(T response);

    public Biubiux2Request<?> setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public Biubiux2Request<?> setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Unlike addParameter, keys and values are stored without checks; Biubiux2UrlConnection copies
     * the map and sets each entry as a request property.
     */
    public Biubiux2Request<?> addHeader(String key, String value) {
        requestHeaders.put(key, value);
        return this;
    }

    public Biubiux2Request<?> addHeaders(Map<String, String> headers) {
        requestHeaders.putAll(headers);
        return this;
    }

    public abstract Biubiux2Response<T> parseNetworkResponse(Biubiux2Response response);

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getRequestParameters() {
        return requestParameters;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }


    public abstract static class Builder {
        public abstract Builder setHttpMethod();

        public abstract Builder addHeader();

        public abstract Biubiux2Request build();
    }
}
