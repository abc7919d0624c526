/*
 * Shows one picture full-screen in a code-built ImageView. It decodes the file named by the "img"
 * extra and falls back to BitmapHolder.bitmap when decoding gives null; back always finishes with
 * RESULT_OK.
 */
package com.tordetix.camera.pipcamera.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.BitmapHolder;

/** Shows the picture the sticker screen saved ("img", else BitmapHolder's); back returns OK. */
public class Image_Save_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("img"));
        ImageView imageView = new ImageView(this);
        // A null from decodeFile, as for an unreadable file, selects the held bitmap instead.
        imageView.setImageBitmap(bitmap != null ? bitmap : BitmapHolder.bitmap);
        setContentView(imageView);
    }

    @Override
    public void onBackPressed() {
        // The sticker screen waits on this result and finishes when it arrives, as the whole-flow
        // test shows.
        setResult(RESULT_OK);
        finish();
    }
}
