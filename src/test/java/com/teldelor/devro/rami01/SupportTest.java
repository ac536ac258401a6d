package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /** A class startByName runs through its runIntent. */
    public static class Runner {
        static Activity ranFor;

        public void runIntent(Activity caller) {
            ranFor = caller;
        }
    }

    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void startIntentStartsTheIntent() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
        ActivityLauncher.startIntent(caller, view);
        assertSame(view, shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void startByNameStartsAnActivityOrRunsAClassOrDoesNothing() {
        ActivityLauncher.startByName(caller, "Audio86046", "Audio86046");
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(Audio86046.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityLauncher.startByName(caller, "SupportTest$Runner", "Runner");
        assertSame(caller, Runner.ranFor);

        ActivityLauncher.startByName(caller, "NoSuchScreen", "Nothing");
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
