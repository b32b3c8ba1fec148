/*
 * Carries either a raw HTTP reply or a parsed outcome. Biubiux2UrlConnection uses the
 * four-argument constructor to capture the status, headers and whole body. A request's
 * parseNetworkResponse reads getResponseContents and returns a new instance built by success or
 * error. isSuccess tests only whether exception is null.
 */
package org.jalsavik.sdk.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Biubiux2Response<T> {
    private int responseCode;
    private List<Biubiux2Header> headerList;
    private Map<String, String> headers;
    private byte[] responseContents;

    public T result;
    public Biubiux2Exception exception;

    public Biubiux2Response(T result) {
        this.result = result;
        this.exception = null;
    }

    public Biubiux2Response(Biubiux2Exception exception) {
        this.exception = exception;
        this.result = null;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    /**
     * Headers are flattened before the body is drained, and the name map is built last because
     * toHeaderMap works from headerList.
     */
    public Biubiux2Response(int responseCode, Map<String, List<String>> headerMap, int contentLength, InputStream input) throws IOException {
        this.responseCode = responseCode;
        this.headerList = convertHeaders(headerMap);
        this.responseContents = inputStreamToBytes(input, contentLength);
        this.headers = toHeaderMap(headerList);
    }

    public static <T> Biubiux2Response<T> success(T response) {
        return new Biubiux2Response<>(response);
    }

    public static <T> Biubiux2Response<T> error(Biubiux2Exception error) {
        return new Biubiux2Response<>(error);
    }

    /**
     * The TreeMap ignores the case of names, and a repeated name keeps its later value, so two
     * Set-Cookie values leave only the second.
     */
    private Map<String, String> toHeaderMap(List<Biubiux2Header> headerList) {
        if (headerList == null) {
            return null;
        } else if (headerList.isEmpty()) {
            return Collections.emptyMap();
        } else {
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Iterator<Biubiux2Header> iterator = headerList.iterator();

            while (iterator.hasNext()) {
                Biubiux2Header header = iterator.next();
                headers.put(header.getName(), header.getValue());
            }

            return headers;
        }
    }

    public byte[] getResponseContents() {
        return this.responseContents;
    }

    public List<Biubiux2Header> getHeaderList() {
        return this.headerList;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then closes the stream; a null stream,
     * which getErrorStream can return, leaves the contents null.
     */
    private byte[] inputStreamToBytes(InputStream in, int length) throws IOException {
        if (in == null) return null;
        byte[] buffers = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = in.read(buffers, 0, buffers.length)) != -1) {
            bos.write(buffers, 0, len);
        }
        bos.close();
        in.close();
        return bos.toByteArray();
    }

    /**
     * Skips entries with a null name, which is how HttpURLConnection lists the status line, and
     * emits one header per value, so a name with two values yields two entries.
     */
    private List<Biubiux2Header> convertHeaders(Map<String, List<String>> responseHeaders) {
        List<Biubiux2Header> headerList = new ArrayList<>(responseHeaders.size());
        Iterator<Map.Entry<String, List<String>>> iterator = responseHeaders.entrySet().iterator();

        while (true) {
            Map.Entry<String, List<String>> entry;
            do {
                if (!iterator.hasNext()) {
                    return headerList;
                }
                entry = iterator.next();
            } while (entry.getKey() == null);

            String name = entry.getKey();
            Iterator<String> valueIterator = entry.getValue().iterator();

            while (valueIterator.hasNext()) {
                String value = valueIterator.next();
                headerList.add(new Biubiux2Header(name, value));
            }
        }
    }
}
