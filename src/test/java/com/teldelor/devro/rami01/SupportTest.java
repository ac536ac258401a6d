package com.teldelor.devro.rami01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

    /** Answers dialog 0 as the screens do. */
    public static class Screen extends Activity {
        @Override
        protected Dialog onCreateDialog(int id) {
            return (id == 0) ? AboutDialogBuilder.createAboutDialog(this) : null;
        }
    }

    /** A class startByName runs through its runIntent. */
    public static class Runner {
        static Activity ranFor;

        public void runIntent(Activity caller) {
            ranFor = caller;
        }
    }

    private final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

    private boolean choose(int id) {
        return ActionBarHelper.handleMenuItem(screen, new ActionMenuItem(screen, 0, id, 0, 0, ""));
    }

    @Test
    public void optionsItemsShowAboutAndGoUp() {
        assertTrue(choose(R.id.about));
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.app_version);
        assertTrue(version.getText().toString().contains("4.6.1"));
        assertFalse(screen.isFinishing());

        assertFalse(choose(R.id.share));
        assertFalse(screen.isFinishing());

        assertTrue(choose(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startIntentStartsTheIntent() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
        ActivityLauncher.startIntent(screen, view);
        assertSame(view, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void startByNameStartsAnActivityOrRunsAClassOrDoesNothing() {
        ActivityLauncher.startByName(screen, "SupportTest$Screen", "Screen");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Screen.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityLauncher.startByName(screen, "SupportTest$Runner", "Runner");
        assertSame(screen, Runner.ranFor);

        ActivityLauncher.startByName(screen, "NoSuchScreen", "Nothing");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test(expected = IllegalArgumentException.class)
    public void malformedColourIsRefused() {
        ColorParser.parseColor("bebebe");
    }
}
