package com.tordetix.camera.pipcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.tordetix.camera.pipcamera.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchViewTest {
    void save(android.app.Activity a, String n) throws Exception {
        try (FileOutputStream out = new FileOutputStream("/tmp/scratch/" + n + ".png")) { TestSupport.snapshot(a).compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void screens() throws Exception {
        File photo = TestSupport.writePhoto(new File(Environment.getExternalStorageDirectory(), "p.png"), 300, 400, 0xFF00C853, 0xFF2962FF);
        PIP_Edit_Activity pip = Robolectric.buildActivity(PIP_Edit_Activity.class, new Intent().putExtra("path", photo.getPath())).setup().get();
        TestSupport.await(() -> false);
        save(pip, "pip");
        Sticker_Add_Activity s = Robolectric.buildActivity(Sticker_Add_Activity.class, new Intent().putExtra("path", photo.getPath())).setup().get();
        TestSupport.await(() -> false);
        androidx.recyclerview.widget.RecyclerView rv = s.findViewById(R.id.gridSticker);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.await(() -> false);
        save(s, "sticker");
        Sticker_Add_Activity.cameraConfig = new unnamed.EditSettings();
        Sticker_Add_Activity.cameraConfig.width = 300; Sticker_Add_Activity.cameraConfig.height = 300;
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        android.graphics.BitmapFactory.decodeFile(photo.getPath()).compress(Bitmap.CompressFormat.JPEG, 90, bo);
        Sticker_Add_Activity.imageBytes = bo.toByteArray();
        Sticker_Add_Activity.rotation = 90;
        Sticker_Add_Activity c = Robolectric.buildActivity(Sticker_Add_Activity.class).setup().get();
        TestSupport.await(() -> false);
        save(c, "camera");
    }
}
