/*
 * A ViewHandler that is switched off: it reports itself disabled, matches no view, handles nothing
 * and has priority zero, whatever activity, view or state it is given.
 */
package com.teldelor.devro.rami01;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledHandlerOne extends ViewHandler {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean matches(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean handle(Activity activity, ViewGroup parent, HandlerState state) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
