package com.teldelor.devro.rami01;

/**
 * Listener the service attaches to its cache map: each state change goes out as a STATUS_CHANGE
 * broadcast and to the listener set on the service, if any.
 */
class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStateChanged(String id, CacheState state) {
        service.broadcastStatusChange(id, state);
        // The field is read once into a local, so a listener cleared after the null check is not
        // called.
        CacheListener callback = service.callback;
        if (callback != null) {
            callback.onStateChanged(id, state);
        }
    }
}
