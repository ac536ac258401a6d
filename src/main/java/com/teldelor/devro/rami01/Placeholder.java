/*
 * Stateless marker type; other code can only create it through the package-private constructor,
 * whose byte argument is ignored.
 */
package com.teldelor.devro.rami01;

public final class Placeholder {

    private Placeholder() {}

    Placeholder(byte unused) {
        this();
    }
}
