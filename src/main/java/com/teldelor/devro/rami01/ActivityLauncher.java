package com.teldelor.devro.rami01;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

    public static void startIntent(Activity caller, Intent intent) {
        LifecycleTracker.prepare();
        LifecycleTracker.dispatch(caller, new IntentRequest(caller, intent));
    }

    /**
     * Resolves className relative to the caller's package, so "Foo" becomes "<package>.Foo".
     */
    public static void startByName(Activity caller, String className, String label) {
        String fullName = caller.getPackageName() + "." + className;
        try {
            Class targetClass = Class.forName(fullName);
            // Activity subclasses are launched by intent; any other class is instantiated and its
            // runIntent methods called.
            if (Activity.class.isAssignableFrom(targetClass)) {
                Intent i = new Intent(caller, targetClass);
                // An existing instance of the target is reused.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleTracker.prepare();
                LifecycleTracker.dispatch(caller, new IntentRequest(caller, i));
            } else {
                // Non-activity targets are instantiated and their runIntent methods invoked
                Object instance = targetClass.newInstance();
                // Every declared method named runIntent is invoked with the caller; an exception
                // thrown inside one is logged and the loop continues.
                for (Method m : targetClass.getDeclaredMethods()) {
                    if (m.getName().equals("runIntent")) {
                        try {
                            m.invoke(instance, caller);
                        } catch (InvocationTargetException e) {
                            Log.e("ActivityLauncher", "runIntent of '" + fullName + "' failed.", e.getCause());
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // An unknown class is logged, so it does not fail silently.
            Log.e("ActivityLauncher", "Unknown class '" + fullName + "' for '" + label + "' activity.");
        } catch (InstantiationException e) {
            Log.e("ActivityLauncher", "Cannot create '" + fullName + "'.", e);
        } catch (IllegalAccessException e) {
            Log.e("ActivityLauncher", "Cannot create '" + fullName + "'.", e);
        }
    }
}
