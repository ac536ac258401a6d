/*
 * Holds one shared Sentinel instance, created when this class is first initialized.
 */
package com.teldelor.devro.rami01;

final class SentinelHolder {

    public static final Sentinel SENTINEL = new Sentinel((byte) 0);
}
