/*
 * Holds one shared Placeholder instance, created when this class is first initialized.
 */
package com.teldelor.devro.rami01;

final class PlaceholderHolder {

    public static final Placeholder PLACEHOLDER = new Placeholder((byte) 0);
}
