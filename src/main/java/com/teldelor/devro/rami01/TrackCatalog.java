package com.teldelor.devro.rami01;

/**
 * The owner a {@link TrackInfo} is created for; nothing in the app creates one.
 */
final class TrackCatalog {
}
