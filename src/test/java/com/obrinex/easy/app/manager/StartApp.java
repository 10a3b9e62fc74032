/*
 * Starts the app the way a launcher would, by resolving this package's launch intent to its
 * activity class. It then prints the toolbar title and each tab's rows and saves a PNG of the
 * screen. Each tab is selected and waited on in turn. The first tab is selected again before the
 * picture, so the image shows the user tab.
 */
package com.obrinex.easy.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the device's launcher does, with Robolectric standing in for the device, and
 * prints what the screen shows. Not a test (surefire's default includes leave it out): the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SampleApps.installAll();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity is found from the launch intent rather than named, so this follows
        // whichever activity carries the launcher filter.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the views are laid out and the decor view has a size
        // to draw at below.
        Activity activity = Robolectric.buildActivity(type, launch).create().start().resume().visible().get();
        SampleApps.idle();

        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            SampleApps.idle();
            System.out.println("Tab " + tabs.getTabAt(i).getText() + ": " + SampleApps.rows(SampleApps.currentList(activity)));
        }
        tabs.getTabAt(0).select();
        SampleApps.idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes draw put real pixels into the bitmap.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
