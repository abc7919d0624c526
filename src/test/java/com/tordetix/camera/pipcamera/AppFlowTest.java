/*
 * Robolectric tests, with native graphics, that drive the screens as a user would. The launch
 * intent opens Main_Activity, its pick button and a faked picker result start the PIP editor, and
 * save() taps the apply item and waits for the next screen. AppConstants.saveDir and
 * GalleryStore.images are static and outlive a test, so each test resets them or starts from a
 * fresh save folder. Other tests cover the gallery's file filter, the overflow menu and preview
 * dialog, the save screen, the EditSettings parcel round trip and the share text.
 */
package com.tordetix.camera.pipcamera;

import static com.tordetix.camera.pipcamera.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tordetix.camera.pipcamera.activity.Image_Save_Activity;
import com.tordetix.camera.pipcamera.activity.Main_Activity;
import com.tordetix.camera.pipcamera.activity.PIP_Edit_Activity;
import com.tordetix.camera.pipcamera.activity.Sticker_Add_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.EditSettings;
import unnamed.GalleryStore;
import unnamed.ShareTextBuilder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFlowTest {
    /**
     * The two colours given to TestSupport.writePhoto. The tests read GREEN near the photo's left
     * side and BLUE at its right edge, and compare them exactly.
     */
    static final int GREEN = 0xFF00C853, BLUE = 0xFF2962FF;
    File saveDir, photo;
    ActivityController<Main_Activity> controller;
    Main_Activity main;
    GridView grid;

    @Before
    public void folders() throws Exception {
        // FileProvider keeps the roots it first read; each test has its own external storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Reset because PipEditTest points the same static field at a folder that can't be
        // written.
        AppConstants.saveDir = Environment.getExternalStorageDirectory() + "/PIPCamera/";
        saveDir = new File(AppConstants.saveDir);
        // Written under DCIM, outside the save folder, so it never shows in the grid.
        photo = TestSupport.writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"), 600, 800, GREEN, BLUE);
    }

    void start() {
        // Resolving the launch intent also checks that the manifest makes Main_Activity the
        // launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tordetix.camera.pipcamera");
        assertEquals(Main_Activity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(Main_Activity.class, launch).setup();
        main = controller.get();
        // Child 0 of the content frame is the LinearLayout from onCreate. Its children come in
        // addView order: the button, then the grid.
        ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        grid = (GridView) layout.getChildAt(1);
        // Clicking here leaves a pending picker request, which pickPhoto reads.
        layout.getChildAt(0).performClick();
    }

    /** The photo-pick button was tapped in start(): the picker answers with the photo. */
    Intent pickPhoto() {
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // receiveResult calls onActivityResult with the picker's request code and a file URI as
        // the answer.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Plain startActivity calls are recorded with request code -1, so this checks that the
        // editor was not started for a result.
        assertEquals(-1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        return shadowOf(main).getNextStartedActivity();
    }

    static ShadowActivity.IntentForResult save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.iv_apply);
        // The editor writes its PNG in the background, so the test waits until the next screen has
        // been started.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void startPicksPhotoForPipEditorAndSharesApp() {
        start();
        Intent pip = pickPhoto();
        assertEquals(PIP_Edit_Activity.class.getName(), pip.getComponent().getClassName());
        // The editor gets the picked URI's string unchanged.
        assertEquals(Uri.fromFile(photo).toString(), pip.getStringExtra("path"));
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("Share app", menu.getItem(0).getTitle().toString());
        main.onOptionsItemSelected(menu.getItem(0));
        // The chooser intent carries the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text quotes the name from R.string.app_name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"PIP Camera\""));
    }

    @Test
    public void wholeFlowEndsWithTheNewPictureInTheGrid() {
        start();
        // The storage is fresh, so the save folder has nothing to list.
        assertEquals(0, grid.getCount());
        PIP_Edit_Activity pip = Robolectric.buildActivity(PIP_Edit_Activity.class, pickPhoto()).setup().get();
        // The editor loads the photo asynchronously, so the test waits until the composed bitmap
        // is set.
        assertTrue(await(() -> pip.mainImageView.getDrawable() != null));
        ShadowActivity.IntentForResult toStickers = save(pip);
        Sticker_Add_Activity stickers = Robolectric.buildActivity(Sticker_Add_Activity.class, toStickers.intent).setup().get();
        // A positive width means the sticker screen has laid out its content, which must happen
        // before it can save.
        assertTrue(await(() -> stickers.contentRoot.getLayoutParams().width > 0));
        ShadowActivity.IntentForResult toSaved = save(stickers);
        Image_Save_Activity saved = Robolectric.buildActivity(Image_Save_Activity.class, toSaved.intent).setup().get();
        saved.onBackPressed();
        // Results are not passed between separately built activities, so each one is handed back
        // by hand: the save screen's OK to the sticker screen, which then finishes.
        shadowOf(stickers).receiveResult(toSaved.intent, shadowOf(saved).getResultCode(), shadowOf(saved).getResultIntent());
        assertTrue(stickers.isFinishing());
        // The sticker screen's result goes on to the editor, which must finish with RESULT_OK as
        // well.
        shadowOf(pip).receiveResult(toStickers.intent, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        assertTrue(pip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pip).getResultCode());
        // Pausing and resuming runs onResume, which reloads the list from the save folder. Its
        // only file is the one whose path the save screen got as "img".
        controller.pause().resume();
        assertEquals(1, grid.getCount());
        assertEquals(toSaved.intent.getStringExtra("img"), GalleryStore.images.get(0));
    }

    @Test
    public void galleryKeepsImageFilesOver1024Bytes() throws Exception {
        saveDir.mkdirs();
        // Pairs of name and byte size. b.png at exactly 1024 must be dropped, so the limit is
        // strictly over 1024. d.txt is large but has the wrong extension, and e.png is too small.
        for (String name : new String[]{"a.jpg:1025", "b.png:1024", "c.jpeg:2000", "d.txt:2000", "e.png:10"}) {
            try (RandomAccessFile file = new RandomAccessFile(new File(saveDir, name.split(":")[0]), "rw")) {
                file.setLength(Integer.parseInt(name.split(":")[1]));
            }
        }
        GalleryStore.images.clear();
        GalleryStore.loadImages(saveDir);
        // A folder that does not exist must add nothing and must not throw.
        GalleryStore.loadImages(new File(saveDir, "missing"));
        // Compared as sets, so the listing order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(saveDir + "/a.jpg", saveDir + "/c.jpeg")), new HashSet<>(GalleryStore.images));
    }

    /** Taps an item of the cell's overflow menu, as shown in its popup window. */
    void overflow(View cell, int item) {
        cell.findViewById(R.id.overflow).performClick();
        // The overflow menu shows in a popup window whose content is a ListView; item 0 shares and
        // item 1 deletes.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, item, item);
    }

    /**
     * Pictures are written before start so the first onResume loads them; the wait lasts until the
     * grid has built one cell per picture.
     */
    void grid(int pictures) throws Exception {
        for (int i = 0; i < pictures; i++) {
            TestSupport.writePhoto(new File(saveDir, "p" + i + ".png"), 600, 800, GREEN, BLUE);
        }
        start();
        assertTrue(await(() -> grid.getChildCount() == pictures));
    }

    @Test
    public void overflowSharesAndDeletesCreations() throws Exception {
        grid(2);
        View cell = grid.getChildAt(0);
        // Entry 0 of the list backs the first cell, whose title is the file's name.
        File first = new File(GalleryStore.images.get(0));
        assertEquals(first.getName(), ((TextView) cell.findViewById(R.id.title)).getText().toString());
        assertTrue(await(() -> ((ImageView) cell.findViewById(R.id.imgIcon)).getDrawable() != null));
        overflow(cell, 0);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI from the app's FileProvider, not a file URI.
        assertEquals("com.tordetix.camera.pipcamera.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(first.getName()));
        overflow(cell, 1);
        // "No" must leave the file in place; "Yes" deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_no).performClick();
        assertTrue(first.exists());
        overflow(cell, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(first.exists());
        // After a delete the adapter drops the entry, and a broadcast carries the deleted file's
        // URI as its data.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Uri.fromFile(first), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
        assertTrue(await(() -> grid.getChildCount() == 1));
        overflow(grid.getChildAt(0), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        // Deleting the last picture shows this toast.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewSharesAndDeletesThenCloses() throws Exception {
        grid(1);
        View icon = grid.getChildAt(0).findViewById(R.id.imgIcon);
        icon.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) preview.findViewById(R.id.imgDisplay)).getDrawable());
        preview.findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing from the preview also dismisses it.
        assertFalse(preview.isShowing());
        icon.performClick();
        preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.imgDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete_yes).performClick();
        assertFalse(new File(saveDir, "p0.png").exists());
        // Confirming a delete from the preview closes both dialogs and empties the adapter.
        assertFalse(confirm.isShowing() || preview.isShowing());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void saveScreenShowsPictureAndBackReturnsOk() {
        Image_Save_Activity saved = Robolectric.buildActivity(Image_Save_Activity.class, new Intent().putExtra("img", photo.getPath())).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) saved.findViewById(android.R.id.content)).getChildAt(0);
        // Pixel (599, 0) is the photo's top right corner, so this shows the file was decoded
        // rather than the fallback bitmap.
        assertEquals(BLUE, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(599, 0));
        saved.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
    }

    @Test
    public void editSettingsParcelAndShareText() {
        EditSettings settings = new EditSettings();
        // Every field gets a different value, so reading them back in the wrong order in
        // createFromParcel would fail the assertion.
        settings.visible = true;
        settings.offsetX = 1;
        settings.offsetY = 2;
        settings.width = 3;
        settings.height = 4;
        settings.rotation = 5;
        settings.alpha = 6;
        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0);
        EditSettings copy = EditSettings.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(true, 1, 2, 3, 4, 5, 6), Arrays.asList(copy.visible, copy.offsetX, copy.offsetY, copy.width, copy.height, copy.rotation, copy.alpha));

        String text = ShareTextBuilder.buildShareText("PIP Camera");
        // The text must open with one of four phrases, quote the name, and end with a store link
        // for some package id; (?s) lets .* cross line breaks.
        assertTrue(text.matches("(?s)(A beautiful|Cool|An Awesome|The best) application of \"PIP Camera\" .*https://play\\.google\\.com/store/apps/details\\?id=.+"));
    }
}
