/*
 * Helpers the screen tests share: they pump Robolectric's paused main looper until asynchronous
 * loads and task results arrive, build fixture PNGs and synthetic touches, and tap or capture a
 * live activity. Nothing here holds state; each call stands alone.
 */
package com.tordetix.camera.pipcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared test steps: wait for Glide and AsyncTasks, write photos, snapshot a screen. */
public final class TestSupport {
    /** Runs the main looper until the condition holds, for at most about five seconds. */
    public static boolean await(BooleanSupplier condition) {
        // 250 rounds with a 20 ms sleep bound the wait; the looper is idled before each check so
        // work already queued counts, and false on timeout or interrupt lets callers assert or
        // ignore it.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Writes a PNG whose left half is one colour and right half another. */
    public static File writePhoto(File file, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap takes the right colour first and the left half is painted over it; for
        // width 300 the split falls at x 150.
        bitmap.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, paint);
        // Creates missing folders, so nested pack paths need no setup.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A touch event with one pointer per x, y pair; the action may carry a pointer index. */
    public static MotionEvent touch(int action, float... xy) {
        // An odd trailing value is dropped; pointer ids equal their index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, precision is 1 and every other field is 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps the toolbar's up button. */
    public static void clickUp(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child is clicked, not just the first.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Draws the activity's window into a bitmap. */
    public static Bitmap snapshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
