package com.teldelor.devro.rami01;

/**
 * The service's listener for a map that has just been loaded, attached by the loader receiver.
 */
class LoadedCacheListener extends ServiceCacheListener {

    LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        // Attaches to the service that the receiver belongs to.
        super(receiver.service);
    }
}
