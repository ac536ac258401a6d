package com.teldelor.devro.rami01;

import android.app.Activity;
import android.content.Intent;

/** An activity intent to start on behalf of a caller. */
final class IntentRequest {

    private final Activity caller;
    private final Intent intent;

    IntentRequest(Activity caller, Intent intent) {
        this.caller = caller;
        this.intent = intent;
    }

    /**
     * Starts the intent from the activity given at construction.
     */
    void start() {
        caller.startActivity(intent);
    }
}
