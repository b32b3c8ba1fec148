/*
 * Immutable header pair; a header sent with several values gives one instance per value, as
 * Biubiux2HttpTest checks with X-Reply.
 */
package org.jalsavik.sdk.internal;

/**
 * One HTTP header: a name and one of its values.
 */
public class Biubiux2Header {
    private final String name;
    private final String value;

    public Biubiux2Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
