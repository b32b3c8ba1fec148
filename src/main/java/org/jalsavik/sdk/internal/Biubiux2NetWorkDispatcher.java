/*
 * Runs one request on its own background thread and hands the outcome back on the main thread.
 * run() names the thread, lowers its priority and calls processRequest. processRequest executes
 * the request through the connection, lets the request parse the raw response, and passes the
 * result or a wrapped exception to ExecutorDelivery. ExecutorDelivery posts a
 * ResponseDeliveryRunnable to a main-looper Handler, and that runnable calls deliverResponse or
 * deliverError on the request.
 */
package org.jalsavik.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

public class Biubiux2NetWorkDispatcher extends Thread {

    public static final String NAME = "Biubiux2NetWorkDispatcher";

    private final Biubiux2Request<?> request;

    private final Biubiux2UrlConnection connection;

    private final ExecutorDelivery delivery;

    public Biubiux2NetWorkDispatcher(Biubiux2Request<?> request, Biubiux2UrlConnection connection) {
        this.request = request;
        this.connection = connection;
        // A main-looper Handler makes every listener callback run on the UI thread, not on this
        // worker.
        delivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void run() {
        super.run();
        Thread.currentThread().setName(NAME);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        processRequest();
    }

    private void processRequest() {
        // A request canceled before it runs gets no network call and no callback at all.
        if (request.isCanceled()) {
            return;
        }
        try {
            Biubiux2Response response = connection.executeRequest(request);
            Biubiux2Response<?> parsed = request.parseNetworkResponse(response);
            delivery.postResponse(request, parsed);
        } catch (IOException e) {
            delivery.postError(request, new Biubiux2Exception(e));
        } catch (Exception e) {
            delivery.postError(request, new Biubiux2Exception(e));
        }
    }

    private static final class ExecutorDelivery {

        private final Executor responseExecutor;

        public ExecutorDelivery(final Handler handler) {
            // Handler.post runs each runnable in posting order on the main looper.
            responseExecutor = handler::post;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        void postStart(final Biubiux2Request request) {
            responseExecutor.execute(new ResponseDeliveryRunnable(request, null));
        }

        @SuppressWarnings("rawtypes")
        void postResponse(Biubiux2Request<?> request, Biubiux2Response<?> response) {
            responseExecutor.execute(new ResponseDeliveryRunnable(request, response));
        }

        void postError(Biubiux2Request<?> request, Biubiux2Exception error) {
            Biubiux2Response<?> response = Biubiux2Response.error(error);
            responseExecutor.execute(new ResponseDeliveryRunnable(request, response));
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class ResponseDeliveryRunnable implements Runnable {

        private final Biubiux2Request biubiuRequest;

        private final Biubiux2Response<?> biubiuResponse;

        private ResponseDeliveryRunnable(Biubiux2Request<?> request, Biubiux2Response<?> response) {
            biubiuRequest = request;
            biubiuResponse = response;
        }

        @Override
        public void run() {
            // Checked again on the main thread because the request may be canceled while the
            // network call is in flight.
            if (biubiuRequest.isCanceled()) {
                return;
            }

            if (Biubiux2Preconditions.nonNull(biubiuResponse)) {
                if (biubiuResponse.isSuccess()) {
                    biubiuRequest.deliverResponse(biubiuResponse.result);
                } else {
                    biubiuRequest.deliverError(biubiuResponse.exception);
                }
            } else {
                // A missing response still yields an error, so the request never goes without a
                // result.
                biubiuRequest.deliverError(new Biubiux2Exception("Unkown"));
            }
        }
    }

}
