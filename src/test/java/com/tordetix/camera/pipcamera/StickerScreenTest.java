/*
 * Drives the sticker editing screen under Robolectric with native graphics: each test gets a
 * green-and-blue photo and sticker pack folders on emulated external storage, opens
 * Sticker_Add_Activity on that photo, then adds stickers through the fragment grids and sends
 * touches and menu clicks, checking views, drawn pixels, started intents and files. Static fields
 * of the activity and of AppConstants carry over between tests, so setup rewrites saveDir and
 * teardown clears cameraConfig. The last two tests call StickerView and BitmapSampler directly.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tordetix.camera.pipcamera.activity.Image_Save_Activity;
import com.tordetix.camera.pipcamera.activity.Sticker_Add_Activity;
import com.tordetix.camera.pipcamera.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BitmapHolder;
import unnamed.BitmapSampler;
import unnamed.EditSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreenTest {
    /**
     * GREEN and BLUE fill the photo's left and right halves and PACK fills every pack sticker, so
     * a pixel's colour tells which layer drew it.
     */
    static final int GREEN = 0xFF00C853, BLUE = 0xFF2962FF, PACK = 0xFFFF00FF;
    File photo, packs;
    Sticker_Add_Activity activity;

    @Before
    public void writePhotoAndPacks() throws Exception {
        // Reset before every test because the save test points saveDir at a path that can't be
        // written.
        AppConstants.saveDir = Environment.getExternalStorageDirectory() + "/PIPCamera/";
        photo = TestSupport.writePhoto(new File(AppConstants.saveDir, "pip.png"), 300, 400, GREEN, BLUE);
        // Packs sit as NAME/NAME_img folders here; "pack" holds one image a level deeper, "empty"
        // holds none, and the tab checks expect only "pack" to become a tab.
        packs = new File(Environment.getExternalStorageDirectory(), ".UNZIPPIPCAM/PIPIMAGE");
        TestSupport.writePhoto(new File(packs, "pack/pack_img/sub/a.png"), 60, 60, PACK, PACK);
        new File(packs, "empty/empty_img").mkdirs();
    }

    @After
    public void clearCamera() {
        // cameraConfig is static and one test sets it, so it is cleared to keep later tests from
        // seeing it.
        Sticker_Add_Activity.cameraConfig = null;
    }

    void open() {
        // setup runs create, start and resume; the content root is sized only after layout, so
        // open waits until both its layout params and its measured width are positive.
        activity = Robolectric.buildActivity(Sticker_Add_Activity.class, new Intent().putExtra("path", photo.getPath())).setup().get();
        assertTrue(await(() -> activity.contentRoot.getLayoutParams().width > 0 && activity.contentRoot.getWidth() > 0));
    }

    List<RecyclerView> grids() {
        List<RecyclerView> grids = new ArrayList<>();
        // One grid per attached fragment, in the fragment manager's order, which the tests take as
        // tab order.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            grids.add(fragment.getView().findViewById(R.id.gridSticker));
        }
        return grids;
    }

    StickerView addSticker(int page, int cell) {
        int count = activity.stickers.size();
        // The view holder exists only if that cell is laid out, otherwise this throws
        // NullPointerException; the new sticker shows up only after looper work runs, hence the
        // wait.
        grids().get(page).findViewHolderForAdapterPosition(cell).itemView.performClick();
        assertTrue(await(() -> activity.stickers.size() == count + 1));
        StickerView sticker = (StickerView) activity.stickers.get(count);
        await(() -> sticker.getWidth() > 0);
        return sticker;
    }

    /** Where the delete handle of a sticker of this size, centred in the content root, lies. */
    float[] topLeft(int size) {
        int w = activity.contentRoot.getWidth(), h = activity.contentRoot.getHeight();
        // Assumes the sticker is shrunk so its side is at most half the root's shorter side and
        // never enlarged: for a 300×400 root and a 60 px image, scale is min(1, 2.5) = 1 and the
        // corner is (120, 170).
        float scale = Math.min(1f, Math.min(w, h) / 2f / size);
        return new float[]{(w - size * scale) / 2, (h - size * scale) / 2};
    }

    static Bitmap draw(View view) {
        // Draws only this view at its own size, with no parent behind it, so empty areas read as
        // transparent 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void openShowsImageAndTabsFromPacksThenAssets() {
        open();
        ImageView photoView = activity.findViewById(R.id.photo);
        assertNotNull(photoView.getDrawable());
        // The photo view's drawn size must match the sizes the activity set on both content roots.
        assertEquals(photoView.getWidth(), activity.findViewById(R.id.rl_content_root1).getLayoutParams().width);
        assertEquals(photoView.getHeight(), activity.contentRoot.getLayoutParams().height);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // One tab for the only pack with images plus one per asset folder.
        assertEquals(1 + AppConstants.stickerFolders.length, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertNotNull(tabs.getTabAt(i).getCustomView().findViewById(R.id.ivIcon));
        }
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
        // Tab icons arrive asynchronously, so the first icon is awaited rather than checked at
        // once.
        assertTrue(await(() -> ((ImageView) tabs.getTabAt(0).getCustomView().findViewById(R.id.ivIcon)).getDrawable() != null));
        List<RecyclerView> grids = grids();
        // Page 0 lists the pack's single nested image; page 1, the first asset folder, lists two
        // entries.
        assertEquals(1, grids.get(0).getAdapter().getItemCount());
        assertEquals(2, grids.get(1).getAdapter().getItemCount());
    }

    @Test
    public void addStickerMakesItCurrentAndInEdit() {
        open();
        StickerView first = addSticker(0, 0);
        // A new sticker becomes current and a direct child of the content root, drawn centred with
        // its red delete handle at the corner topLeft gives.
        assertSame(first, activity.currentSticker);
        assertSame(activity.contentRoot, first.getParent());
        float[] corner = topLeft(60);
        assertEquals(PACK, draw(first).getPixel(first.getWidth() / 2, first.getHeight() / 2));
        assertEquals(Color.RED, draw(first).getPixel((int) corner[0], (int) corner[1]));
        StickerView second = addSticker(1, 0);
        assertSame(second, activity.currentSticker);
        // Adding another sticker ends the first one's edit state, so its handle is no longer
        // drawn.
        assertNotEquals(Color.RED, draw(first).getPixel((int) corner[0], (int) corner[1]));
    }

    @Test
    public void touchSwitchesReordersAndDeletesStickers() {
        open();
        // Both stickers use the same 60 px image and land centred on each other.
        StickerView first = addSticker(0, 0);
        StickerView second = addSticker(0, 0);
        float cx = activity.contentRoot.getWidth() / 2f, cy = activity.contentRoot.getHeight() / 2f;
        // drag the second sticker aside, then touch the first one under it
        activity.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        activity.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx, cy + 200));
        activity.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy + 200));
        activity.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        activity.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy));
        // With the second sticker dragged away the tap hits only the first, which becomes current
        // and moves to the end of the list.
        assertSame(first, activity.currentSticker);
        assertSame(first, activity.stickers.get(1));
        float[] corner = topLeft(60);
        // A lone ACTION_DOWN on the first sticker's handle removes it from the list and from its
        // parent, leaving the dragged second sticker.
        activity.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, corner[0], corner[1]));
        assertEquals(1, activity.stickers.size());
        assertSame(second, activity.stickers.get(0));
        assertNull(first.getParent());
    }

    @Test
    public void photoTapHidesPagerAndTabsShowIt() {
        open();
        addSticker(0, 0);
        View pager = activity.findViewById(R.id.viewpager);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Clicking the photo area hides the pager; selecting either the tab already selected or
        // another one brings it back.
        activity.contentRoot.performClick();
        assertEquals(View.GONE, pager.getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, pager.getVisibility());
        activity.contentRoot.performClick();
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    @Test
    public void saveWritesPictureWithStickersAndOkFinishes() {
        open();
        addSticker(0, 0);
        ShadowActivity shadow = shadowOf(activity);
        // AsyncTask work waits on this executor until runAll, so the view change below happens
        // between the tap and the file write.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadow.clickMenuItem(R.id.iv_apply);
        // deleted while the PNG is written: still in the tap's picture
        activity.contentRoot.removeView(activity.currentSticker);
        background.runAll();
        // The save screen is started for result with request code 1 and an img extra equal to the
        // photo's own path, so the save overwrites pip.png.
        assertTrue(await(() -> shadow.peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Image_Save_Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals(photo.getPath(), started.intent.getStringExtra("img"));
        Bitmap png = BitmapFactory.decodeFile(photo.getPath());
        View root = activity.findViewById(R.id.rl_content_root1);
        // The saved PNG has the content root's width and the sticker's colour at its centre.
        assertEquals(root.getWidth(), png.getWidth());
        assertEquals(PACK, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        float[] corner = topLeft(60);
        // no delete handle drawn: editing ended before the save
        assertEquals(GREEN, png.getPixel((int) corner[0] - 4, (int) corner[1] - 4));
        assertEquals(png.getWidth(), BitmapHolder.bitmap.getWidth());
        boolean scanned = false;
        // Some broadcast must carry the saved file's URI as its data.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            scanned |= Uri.fromFile(photo).equals(broadcast.getData());
        }
        assertTrue(scanned);
        // a folder that can't be written: no save screen
        AppConstants.saveDir = photo.getPath() + "/";
        shadow.clickMenuItem(R.id.iv_apply);
        background.runAll();
        assertTrue(await(() -> ShadowToast.getLatestToast() != null));
        assertNull(shadow.getNextStartedActivityForResult());
        // OK from the first save screen finishes this screen with OK too.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void reloadRebuildsTabsWithNewPack() throws Exception {
        open();
        // A pack written after open is seen only on the reload that request code 2 with OK
        // triggers; rebuilding reselects the first tab.
        TestSupport.writePhoto(new File(packs, "later/later_img/b.png"), 60, 60, PACK, PACK);
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2 + AppConstants.stickerFolders.length, tabs.getTabCount());
        assertTrue(tabs.getTabAt(0).getCustomView().isSelected());
        // a pack folder that can't be listed: asset tabs only
        packs.renameTo(new File(packs.getParentFile(), "old"));
        // With a plain file where the pack folder was, listing fails and the tabs drop to asset
        // folders only, both on reload and on a fresh open.
        packs.createNewFile();
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(AppConstants.stickerFolders.length, tabs.getTabCount());
        open();
        assertEquals(AppConstants.stickerFolders.length, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void backAndUpReturnOkWithRefresh() {
        open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes with a result intent whose refresh extra is "0".
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("refresh"));
        open();
        // The toolbar's up button gives the same OK result and extra.
        TestSupport.clickUp(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("refresh"));
    }

    @Test
    public void cameraCaptureComposesMaskedPhotoOverBlurWithFrame() {
        // Camera mode: no intent extras; the static config, JPEG bytes, rotation and selectedIndex
        // set here are read during setup.
        Sticker_Add_Activity.cameraConfig = new EditSettings();
        Sticker_Add_Activity.cameraConfig.width = 300;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        BitmapFactory.decodeFile(photo.getPath()).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Sticker_Add_Activity.imageBytes = jpeg.toByteArray();
        Sticker_Add_Activity.rotation = 180;
        Sticker_Add_Activity.selectedIndex = 1;
        activity = Robolectric.buildActivity(Sticker_Add_Activity.class).setup().get();
        // The configured width of 300 becomes the top view's height.
        assertEquals(300, activity.findViewById(R.id.topView).getLayoutParams().height);
        // The composed result appears asynchronously; ivImage turning visible marks it.
        assertTrue(await(() -> activity.findViewById(R.id.ivImage).getVisibility() == View.VISIBLE));
        // rotated by 180 and mirrored: green is on the left again
        Bitmap snapshot = Sticker_Add_Activity.sourceBitmap;
        assertEquals(activity.contentRoot.getLayoutParams().width, snapshot.getWidth());
        assertEquals(activity.contentRoot.getLayoutParams().height, snapshot.getHeight());
        int left = snapshot.getPixel(snapshot.getWidth() / 4, snapshot.getHeight() / 2);
        // Thresholds leave room for JPEG error around GREEN's green 200 and blue 83.
        assertTrue(Color.green(left) > 150 && Color.blue(left) < 150);
        // The masked photo, set as the content root's background, is transparent at its corner and
        // opaque at its centre.
        Bitmap masked = ((BitmapDrawable) activity.contentRoot.getBackground()).getBitmap();
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
        assertEquals(255, Color.alpha(masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
        Bitmap blurred = ((BitmapDrawable) activity.findViewById(R.id.rl_content_root1).getBackground()).getBitmap();
        // at the photo's seam the blurred backdrop mixes green and blue
        int y = snapshot.getHeight() / 2, seam = 0;
        // Walks the middle row from the left to the first pixel where blue reaches green, the
        // photo's colour boundary.
        while (Color.blue(snapshot.getPixel(seam, y)) < Color.green(snapshot.getPixel(seam, y))) {
            seam++;
        }
        int mixed = blurred.getPixel(seam, y);
        // Pure GREEN has green 200 and BLUE has 98, so a value strictly between 110 and 190 shows
        // the blur mixed the two.
        assertTrue(Color.green(mixed) > 110 && Color.green(mixed) < 190);
        // A frame is set as ivImage's background and the plain photo view is hidden.
        assertNotNull(activity.findViewById(R.id.ivImage).getBackground());
        assertEquals(View.GONE, activity.findViewById(R.id.photo).getVisibility());
    }

    @Test
    public void withoutExtrasOrCameraConfigSetupStopsButScreenStarts() {
        activity = Robolectric.buildActivity(Sticker_Add_Activity.class).setup().get();
        // Without a path extra or cameraConfig, setup returns before stickers is created, yet the
        // activity stays open.
        assertFalse(activity.isFinishing());
        assertNull(activity.stickers);
    }

    @Test
    public void stickerTouchRules() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PACK);
        view.setBitmap(bitmap);
        view.layout(0, 0, 200, 200);
        List<String> calls = new ArrayList<>();
        view.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() { calls.add("delete"); }
            public void onEdit(StickerView s) { calls.add("edit"); }
            public void onTop(StickerView s) { calls.add("top"); }
        });
        // the sticker spans 80..120 x 90..110; a touch beside it is not its own
        assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
        // A touch on the sticker is consumed and reports onTop before onEdit.
        assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100)));
        assertEquals(List.of("top", "edit"), calls);
        // Dragging by +50 in x moves the span to 130..170, so x 165 is sticker and x 85 is empty.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 100));
        assertEquals(PACK, draw(view).getPixel(165, 100));
        assertEquals(0, draw(view).getPixel(85, 100));
        view.setInEdit(true);
        calls.clear();
        // Once in edit, touching the body only raises it to the top.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 100));
        assertEquals(List.of("top"), calls);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 100));
        // the bottom right handle at 170, 110 turns it by 90 degrees about its centre 150, 100
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 170, 110));
        // The handle's offset from the centre goes from (20, 10) to (-10, 20): same length, a
        // quarter turn clockwise on screen, so the turned sticker spans x 140..160, y 80..120.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 120));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 140, 120));
        assertEquals(PACK, draw(view).getPixel(155, 115));
        assertEquals(0, Color.alpha(draw(view).getPixel(165, 100)));
        // then doubles it: half diagonals 22.4 grow to 44.7
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 140, 120));
        // The offset grows from (-10, 20) to (-20, 40), scale 2, so the sticker spans x 130..170,
        // y 60..140.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 140));
        assertEquals(PACK, draw(view).getPixel(150, 135));
        calls.clear();
        // the delete handle, now top left of the turned sticker, at 170, 60
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 170, 60));
        // The top left offset (-20, -10) turns to (10, -20) and doubles to (20, -40), landing at
        // 170, 60.
        assertEquals(List.of("delete"), calls);
    }

    @Test
    public void calculateSampleSizeRules() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // pixel bound 4 beats side bound 3
        assertEquals(4, BitmapSampler.calculateSampleSize(options, 1000, 1000));
        // pixel bound 5 beats side bound 3 and rounds up to a power of two
        assertEquals(8, BitmapSampler.calculateSampleSize(options, 800, 800));
        // side bound 10 beats pixel bound 1 and rounds up to a multiple of 8
        assertEquals(16, BitmapSampler.calculateSampleSize(options, 300, 100000));
        // a product that wraps negative lifts the pixel bound
        options.outWidth = 200000;
        options.outHeight = 200000;
        // 200000 × 200000 is 4×10^10, past Integer.MAX_VALUE, so an int product wraps.
        assertEquals(4, BitmapSampler.calculateSampleSize(options, 50000, 50000));
        // both inputs negative: 1; a negative side alone leaves the pixel bound, 20 -> 24
        assertEquals(1, BitmapSampler.calculateSampleSize(options, -1, 5));
        options.outWidth = 100;
        options.outHeight = 40;
        // 24 is the first multiple of 8 above 20, just as 16 is above 10.
        assertEquals(24, BitmapSampler.calculateSampleSize(options, -1, -10));
    }
}
