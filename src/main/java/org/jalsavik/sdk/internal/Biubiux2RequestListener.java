/*
 * Receives a request's lifecycle events: onStart from deliverStart, onResponse from a subclass's
 * deliverResponse, and onError from deliverError.
 */
package org.jalsavik.sdk.internal;

public interface Biubiux2RequestListener<T> {

    void onStart();

    void onResponse(T response);

    void onError(Biubiux2Exception error);

}
