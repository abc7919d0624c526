/*
 * Starts the app the way the launcher would, by resolving the package's launch intent and building
 * whatever activity it names, lets queued work run, then draws the window into target/launcher.png
 * and prints which activity came up.
 */
package com.tordetix.camera.pipcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command: launches the app as Android does and writes its screen to target/launcher.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The condition never holds, so this always pumps the main looper for the full wait of
        // about five seconds, giving image loads time to land before the snapshot.
        TestSupport.await(() -> false);
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            TestSupport.snapshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launched " + activity.getClass().getName() + "; screen written to target/launcher.png");
    }
}
