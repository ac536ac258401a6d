package com.teldelor.devro.rami01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** A handler that may take part in a screen's views: whether it is on, which views, and its rank. */
abstract class ViewHandler {

    protected abstract boolean isEnabled();

    /**
     * matches decides per view, while isEnabled decides for the whole handler.
     */
    protected abstract boolean matches(Activity activity, View view);

    public abstract boolean handle(Activity activity, ViewGroup parent, HandlerState state);

    protected abstract int getPriority();
}
