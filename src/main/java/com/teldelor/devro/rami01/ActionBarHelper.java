package com.teldelor.devro.rami01;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: its theme, display options, colours and title, and the items of
 * R.menu.default_options_menu.
 */
final class ActionBarHelper {

    /** The theme the manifest gives the app. */
    static int getThemeId(Context context) {
        // The manifest's application theme; 0 when the manifest names none.
        return context.getApplicationInfo().theme;
    }

    /** The action bar of a Sherlock screen, or null for any other activity. */
    static ActionBar getActionBar(Activity activity) {
        // Only Sherlock screens get a bar, so callers check for null before setDisplayOptions or
        // applyTheme, which dereference it.
        return activity instanceof SherlockListActivity ? ((SherlockListActivity) activity).getSupportActionBar() : null;
    }

    static void setDisplayOptions(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        // Home is enabled together with the up arrow, so a shown arrow can be tapped and reaches
        // handleMenuItem as android.R.id.home.
        actionBar.setHomeButtonEnabled(homeAsUp);
    }

    /** The screen's title; it is the same in every theme. */
    static CharSequence getTitle(Activity activity, int themeId) {
        return activity.getTitle();
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getTitle(activity, themeId));
        applyColor(actionBar, themeId);
    }

    /** Gives the action bar the theme's background colour. */
    static void applyColor(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            // A theme without colorBackground falls back to black.
            TypedArray values = actionBar.getThemedContext().obtainStyledAttributes(themeId, new int[]{android.R.attr.colorBackground});
            actionBar.setBackgroundDrawable(new ColorDrawable(values.getColor(0, Color.BLACK)));
            // The colour is read before recycle, since the array must not be used afterwards.
            values.recycle();
        }
    }

    /**
     * About shows the About dialog (dialog 0) and Up finishes the screen; false for any other item.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        if (id == android.R.id.home) {
            activity.finish();
            return true;
        }
        // Returning false lets the activity handle the item itself.
        return false;
    }
}
