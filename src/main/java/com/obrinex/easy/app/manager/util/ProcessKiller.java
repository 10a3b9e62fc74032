/*
 * Asks the system, through an ActivityManager method found by reflection, to kill the background
 * processes of another package.
 */
package com.obrinex.easy.app.manager.util;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProcessKiller {

    public static void killBackgroundApp(final Context context, final String app) {
        // Skips any name that contains this app's package name as a substring; a null name passes
        // this check and is handed on to the call unchanged.
        if ((app == null) || (!app.contains(context.getPackageName()))) {
            ActivityManager manager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            Method method = null;
            try {
                // Falls back to restartPackage when killBackgroundProcesses cannot be found on the
                // ActivityManager class.
                method = manager.getClass().getMethod("killBackgroundProcesses", String.class);
            } catch (NoSuchMethodException e) {

                try {
                    method = manager.getClass().getMethod("restartPackage", String.class);
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                // Exceptions raised by the invoked call are swallowed, so callers are not told
                // whether it worked.
                method.invoke(manager, app);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }

        }
    }
}
