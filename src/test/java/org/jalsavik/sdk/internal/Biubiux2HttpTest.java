/*
 * Robolectric tests that run requests through Biubiux2NetWorkDispatcher and Biubiux2UrlConnection
 * against a JDK HttpServer on loopback. The server echoes the method, body and X-Token header as
 * JSON. It answers "not json" for paths ending in /bad and 404 for /missing, and always sends
 * X-Reply twice. Recorder logs callbacks in order, so index 0 is start and index 1 is the response
 * or error.
 */
package org.jalsavik.sdk.internal;

import com.soltetec.app.stub.Device;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Requests through Biubiux2NetWorkDispatcher and Biubiux2UrlConnection to a loopback server; the
 * results come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class Biubiux2HttpTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; base then reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing X-Token header yields null from getFirst and appears as the text "null" in
            // the reply.
            String reply = exchange.getRequestURI().getPath().endsWith("/bad") ? "not json"
                    : "{\"method\":\"" + exchange.getRequestMethod() + "\",\"body\":\"" + body
                    + "\",\"token\":\"" + exchange.getRequestHeaders().getFirst("X-Token") + "\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Reply", "one");
            exchange.getResponseHeaders().add("X-Reply", "two");
            // The length must equal the bytes written, and a 404 still carries the echo body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Recorder<T> implements Biubiux2RequestListener<T> {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onResponse(T response) {
            events.add(response);
        }

        @Override
        public void onError(Biubiux2Exception error) {
            events.add(error);
        }
    }

    private static void run(Biubiux2Request<?> request) throws Exception {
        // deliverStart is called here so "start" is always the first recorded event.
        request.deliverStart();
        new Biubiux2NetWorkDispatcher(request, new Biubiux2UrlConnection()).start();
        // Device.settle() lets the main looper deliver the result before the assertions run.
        Device.settle();
    }

    @Test
    public void jsonRequestPostsItsFormAndHeadersAndParsesTheReply() throws Exception {
        Recorder<JSONObject> recorder = new Recorder<>();
        Biubiux2JSONObjectRequest request = new Biubiux2JSONObjectRequest(Biubiux2Request.Method.POST, base, recorder);
        request.addParameter("name", "a b");
        // A null parameter is left out of the body, and the space in "a b" is form-encoded as "+".
        // The body is therefore "name=a+b&", with a trailing ampersand.
        request.addParameter("none", null);
        request.addHeader("X-Token", "t1");
        run(request);
        assertEquals("start", recorder.events.get(0));
        JSONObject reply = (JSONObject) recorder.events.get(1);
        assertEquals("POST", reply.getString("method"));
        assertEquals("name=a+b&", reply.getString("body"));
        assertEquals("t1", reply.getString("token"));
    }

    @Test
    public void stringRequestGetsTheBodyOfAnErrorStatus() throws Exception {
        Recorder<String> recorder = new Recorder<>();
        // A 404 still arrives through onResponse with its body, not as an error.
        run(new Biubiux2StringRequest(Biubiux2Request.Method.POST, base + "/missing", recorder));
        assertTrue(((String) recorder.events.get(1)).contains("\"method\":\"POST\""));
    }

    @Test
    public void aReplyThatIsNotJsonIsAnErrorCarryingTheBody() throws Exception {
        Recorder<JSONObject> recorder = new Recorder<>();
        run(new Biubiux2JSONObjectRequest(Biubiux2Request.Method.POST, base + "/bad", recorder));
        // A body that fails to parse becomes the exception message. Port 1 refusing the connection
        // also ends in onError.
        assertEquals("not json", ((Biubiux2Exception) recorder.events.get(1)).getMessage());
        Recorder<JSONObject> refused = new Recorder<>();
        run(new Biubiux2JSONObjectRequest(Biubiux2Request.Method.POST, "http://127.0.0.1:1/", refused));
        assertTrue(refused.events.get(1) instanceof Biubiux2Exception);
    }

    @Test
    public void responseKeepsEveryHeaderValue() throws Exception {
        // executeRequest is called directly without the dispatcher, returning the response itself.
        Biubiux2Response<?> response = new Biubiux2UrlConnection().executeRequest(
                new Biubiux2StringRequest(Biubiux2Request.Method.POST, base, new Recorder<>()));
        List<String> values = new ArrayList<>();
        for (Biubiux2Header header : response.getHeaderList()) {
            if (header.getName().equalsIgnoreCase("X-Reply")) {
                values.add(header.getValue());
            }
        }
        // Sorted because the order of repeated header values is not asserted; the name is matched
        // ignoring case.
        values.sort(null);
        assertEquals(List.of("one", "two"), values);
        assertTrue(new String(response.getResponseContents(), StandardCharsets.UTF_8).contains("POST"));
    }
}
