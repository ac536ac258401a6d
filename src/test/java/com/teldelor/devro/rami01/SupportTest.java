package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
    public void optionsItemsShowAboutAndGoUp() {
        Audio86047 audio = Robolectric.buildActivity(Audio86047.class).create().get();
        assertTrue(audio.onOptionsItemSelected(new ActionMenuItem(audio, 0, R.id.about, 0, 0, "")));
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.app_version);
        assertTrue(version.getText().toString().contains("4.6.1"));

        assertFalse(ActionBarHelper.handleMenuItem(audio, new ActionMenuItem(audio, 0, R.id.row_state, 0, 0, "")));
        assertFalse(audio.isFinishing());

        assertTrue(audio.onOptionsItemSelected(new ActionMenuItem(audio, 0, android.R.id.home, 0, 0, "")));
        assertTrue(audio.isFinishing());
    }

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

    @Test(expected = IllegalArgumentException.class)
    public void malformedColourIsRefused() {
        ColorParser.parseColor("bebebe");
    }
}
