/*
 * Robolectric tests of PIP_Edit_Activity opened on a 300x400 photo. They cover the composed frame
 * image, frame picking, the touch handler on the movable photo, saving, and the ways to leave.
 * @Before waits for the asynchronous load to put a bitmap into mainImageView, and composed() reads
 * that bitmap back. Expected pixels depend on the frame art and on the photo's colours.
 */
package com.tordetix.camera.pipcamera;

import static com.tordetix.camera.pipcamera.TestSupport.await;
import static com.tordetix.camera.pipcamera.TestSupport.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetix.camera.pipcamera.activity.PIP_Edit_Activity;
import com.tordetix.camera.pipcamera.activity.Sticker_Add_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipEditTest {
    static final int GREEN = 0xFF00C853, BLUE = 0xFF2962FF;
    PIP_Edit_Activity activity;

    @Before
    public void open() throws Exception {
        // Reset because the save test later points this static field at a folder that can't be
        // written.
        AppConstants.saveDir = Environment.getExternalStorageDirectory() + "/PIPCamera/";
        File photo = TestSupport.writePhoto(new File(Environment.getExternalStorageDirectory(), "photo.png"), 300, 400, GREEN, BLUE);
        activity = Robolectric.buildActivity(PIP_Edit_Activity.class, new Intent().putExtra("path", photo.getPath())).setup().get();
        assertTrue(await(() -> activity.mainImageView.getDrawable() != null));
    }

    Bitmap composed() {
        return ((BitmapDrawable) activity.mainImageView.getDrawable()).getBitmap();
    }

    @Test
    public void openShowsMovablePhotoFramesAndFirstFrame() {
        ImageView mov = activity.findViewById(R.id.iv_mov);
        // The movable view shows the sharp photo itself.
        assertEquals(GREEN, ((BitmapDrawable) mov.getDrawable()).getBitmap().getPixel(10, 10));
        RecyclerView frames = activity.findViewById(R.id.gridFrame);
        assertEquals(AppConstants.frameThumbs.length, frames.getAdapter().getItemCount());
        assertNotNull(activity.findViewById(R.id.mFrameIv).getBackground());
        // frame 0 is opaque from 40 to 260: there the blurred copy is cut away
        Bitmap composed = composed();
        assertEquals(300, composed.getWidth());
        // Transparent at the centre: the frame cut the blurred copy away there, leaving the hole
        // through which the photo shows.
        assertEquals(0, Color.alpha(composed.getPixel(150, 150)));
        assertEquals(GREEN, composed.getPixel(5, 5));
        int seam = composed.getPixel(150, 20);
        // Near the cut edge, the blur has mixed in blue from the photo's other side: less green
        // than GREEN, and a blue between the two colours.
        assertTrue(Color.green(seam) < Color.green(GREEN) && Color.blue(seam) > Color.blue(GREEN) && Color.blue(seam) < Color.blue(BLUE));
    }

    @Test
    public void pickFrameStoresIndexMovesIndicatorAndReappliesFrame() {
        RecyclerView frames = activity.findViewById(R.id.gridFrame);
        frames.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The choice persists in the "pipcamera" preferences under "frame_position"; -1 would mean
        // nothing was stored.
        assertEquals(2, activity.getSharedPreferences("pipcamera", 0).getInt("frame_position", -1));
        assertEquals(2, activity.selectedIndex);
        // frame 2 is a diamond: the corner at 50, 50 now keeps the blur
        assertEquals(GREEN, composed().getPixel(50, 50));
        // The indicator changes when items are rebound, so the test waits for it.
        assertTrue(await(() -> frames.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSelected).getVisibility());
    }

    @Test
    public void dragAndPinchMoveScaleAndRotatePhoto() {
        View mov = activity.findViewById(R.id.iv_mov);
        // Worked drag: a down at (100, 100) and a move to (130, 140) give a translation of (30,
        // 40).
        mov.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        mov.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
        assertEquals(30, mov.getTranslationX(), 0.01);
        assertEquals(40, mov.getTranslationY(), 0.01);
        // The second finger lands at (230, 140): a spread of 100 at 0°. It then moves to (130,
        // 340): a spread of 200 at 90°, so scale 2 and rotation 90.
        mov.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 140, 230, 140));
        mov.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140, 130, 340));
        assertEquals(2, mov.getScaleX(), 0.01);
        assertEquals(2, mov.getScaleY(), 0.01);
        assertEquals(90, mov.getRotation(), 0.01);
        // the first finger lifts: the one left drags on from where it is, without a jump
        mov.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 130, 140, 130, 340));
        mov.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 340));
        assertEquals(40, mov.getTranslationX(), 0.01);
        assertEquals(40, mov.getTranslationY(), 0.01);
    }

    @Test
    public void saveWritesComposedPngAndOpensStickerScreen() {
        ShadowActivity shadow = shadowOf(activity);
        // AsyncTask work waits in this executor until runAll, so the view can change between the
        // tap and the write.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadow.clickMenuItem(R.id.iv_apply);
        // moved while the PNG is written: the tap's picture is saved
        activity.findViewById(R.id.iv_mov).setTranslationX(1000);
        background.runAll();
        assertTrue(await(() -> shadow.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Request code 1, the same code whose RESULT_OK makes the editor finish in the test below.
        assertEquals(1, started.requestCode);
        assertEquals(Sticker_Add_Activity.class.getName(), started.intent.getComponent().getClassName());
        // The loader is hidden again once saving ends.
        assertEquals(View.GONE, activity.findViewById(R.id.img_save_loader).getVisibility());
        File saved = new File(started.intent.getStringExtra("path"));
        assertEquals(new File(AppConstants.saveDir), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        View rl = activity.findViewById(R.id.rl);
        assertEquals(rl.getWidth(), png.getWidth());
        assertEquals(rl.getHeight(), png.getHeight());
        // the composed bitmap is drawn unscaled in the middle; its hole shows the sharp photo
        int left = (rl.getWidth() - 300) / 2, top = Math.round((rl.getHeight() - 300) / 2f);
        assertEquals(composed().getPixel(150, 20), png.getPixel(left + 150, top + 20));
        // Point (100, 150) of the composed bitmap lies in its hole, where the sharp green photo
        // shows.
        assertEquals(GREEN, png.getPixel(left + 100, top + 150));
        // a folder that can't be written: no sticker screen
        AppConstants.saveDir = saved.getPath() + "/";
        shadow.clickMenuItem(R.id.iv_apply);
        background.runAll();
        assertTrue(await(() -> ShadowToast.getLatestToast() != null));
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void backUpAndStickerOkLeaveWithResultOk() {
        // Back must finish with RESULT_OK.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        PIP_Edit_Activity up = Robolectric.buildActivity(PIP_Edit_Activity.class, activity.getIntent()).setup().get();
        // Up must also finish with RESULT_OK, with "refresh" set to "0" in the result intent.
        TestSupport.clickUp(up);
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
        assertEquals("0", shadowOf(up).getResultIntent().getStringExtra("refresh"));

        PIP_Edit_Activity ok = Robolectric.buildActivity(PIP_Edit_Activity.class, activity.getIntent()).setup().get();
        // A RESULT_OK from the sticker screen on request 1 must finish the editor with RESULT_OK.
        ok.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
    }
}
