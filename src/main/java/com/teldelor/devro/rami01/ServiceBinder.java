package com.teldelor.devro.rami01;

import android.app.Service;
import android.os.Binder;

/** The binder a local service hands to whoever binds it: it only gives the service itself back. */
public class ServiceBinder extends Binder {

    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * This returns the very instance passed in, so callers can cast it only when they bind in the
     * same process.
     */
    public Service getService() {
        return service;
    }
}
