/*
 * Runs one Biubiux2Request synchronously over HttpURLConnection. executeRequest opens the
 * connection with timeouts, applies the request's headers, sets the method and writes a form body
 * for POST. Only then does it ask for the status code, which sends the request, so headers and
 * body must be in place before that call. When a body is expected, it is read into a raw
 * Biubiux2Response for the request's parseNetworkResponse, falling back to the error stream if the
 * normal stream fails.
 */
package org.jalsavik.sdk.internal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class Biubiux2UrlConnection {

    public static final int HTTP_CONTINUE = 100;

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * Milliseconds, used for both the connect and read timeouts when the request's timeout is 0.
     */
    public static final int DEFAULT_TIMEOUT = 30000;

    public Biubiux2Response<?> executeRequest(Biubiux2Request<?> request) throws IOException {
        String url = request.getUrl();
        // The headers are copied, so changes to the request's map during this call don't affect
        // it.
        HashMap<String, String> map = new HashMap<>(request.getRequestHeaders());
        URL parsedUrl = new URL(url);
        HttpURLConnection connection = openConnection(parsedUrl, request);
        setupHeaders(connection, map);
        setupRequestParameters(connection, request);
        int responseCode = connection.getResponseCode();
        // getResponseCode returns -1 when the reply carries no valid HTTP status line.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        if (hasResponseBody(request.getMethod(), responseCode)) {
            InputStream responseInputStream = inputStreamFromConnection(connection);
            return new Biubiux2Response(responseCode, connection.getHeaderFields(), connection.getContentLength(), responseInputStream);
        } else {
            // Callers get null for HEAD, 1xx, 204 and 304 replies and must check before use.
            return null;
        }
    }

    private void setupSSLHandShake() throws NoSuchAlgorithmException, KeyManagementException {
        final SSLContext sslContext = SSLContext.getInstance("SSL");
        // Platform default trust managers; default hostname verification stays in place
        sslContext.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    private InputStream inputStreamFromConnection(HttpURLConnection connection) throws IOException {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            inputStream = connection.getErrorStream();
        }
        return inputStream;
    }

    private void setupRequestParameters(HttpURLConnection connection, Biubiux2Request<?> request) throws IOException {
        switch (request.getMethod()) {
            case Biubiux2Request.Method.GET:
                connection.setRequestMethod("GET");
                break;
            case Biubiux2Request.Method.POST:
                connection.setRequestMethod("POST");
                addBody(connection, request);
                break;
            // PUT, DELETE and HEAD get no explicit method here, so the connection keeps its
            // default of GET and no body is sent.
            default:
                break;
        }
    }

    private void addBody(HttpURLConnection connection, Biubiux2Request<?> request) throws IOException {
        // Output must be enabled before getOutputStream is called; closing the stream finishes the
        // body.
        connection.setDoOutput(true);
        byte[] body = request.getBody();
        if (body != null) {
            connection.setRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE);
            DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            try {
                dataOutputStream.write(body);
            } finally {
                dataOutputStream.close();
            }
        }
    }

    private void setupHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers.isEmpty()) {
            return;
        }
        for (final String key : headers.keySet()) {
            connection.setRequestProperty(key, headers.get(key));
        }
    }

    private HttpURLConnection openConnection(URL url, Biubiux2Request<?> request) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Applies the JVM-wide redirect default to this connection.
        urlConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        // Length 0 selects the default chunk size, so the body is streamed in chunks instead of
        // being buffered to compute a Content-Length.
        urlConnection.setChunkedStreamingMode(0);
        int timeoutMs = request.getTimeoutMs();
        if (timeoutMs == 0) {
            timeoutMs = DEFAULT_TIMEOUT;
        }
        urlConnection.setConnectTimeout(timeoutMs);
        urlConnection.setReadTimeout(timeoutMs);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        return urlConnection;
    }

    private boolean hasResponseBody(int requestMethod, int responseCode) {
        // GET with 204 gives false and GET with 404 gives true; any HEAD gives false whatever the
        // status.
        return requestMethod != Biubiux2Request.Method.HEAD && !((HTTP_CONTINUE <= responseCode && responseCode < 200) || responseCode == 204 || responseCode == 304);
    }
}
