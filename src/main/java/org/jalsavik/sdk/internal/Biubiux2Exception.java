/*
 * Checked exception for request failures, such as wrapped I/O errors or unparseable bodies,
 * passing message and cause to Exception.
 */
package org.jalsavik.sdk.internal;

public class Biubiux2Exception extends Exception {

    public Biubiux2Exception() {
        super();
    }

    public Biubiux2Exception(String message) {
        super(message);
    }

    public Biubiux2Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public Biubiux2Exception(Throwable cause) {
        super(cause);
    }

}
