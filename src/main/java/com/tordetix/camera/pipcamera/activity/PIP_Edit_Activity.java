/*
 * Lets the user place a picture in a frame, then saves the composed screen and hands it to the
 * sticker screen. onCreate sets up the ads and toolbar, then loads the image named by the "path"
 * extra with Glide. When the image arrives, the same bitmap goes to the movable view and to
 * applyFrame, which composes it with frame 0 for the main view. The done menu item runs
 * SaveImageTask, which snapshots the rl layout, writes it through saveBitmapToFile and opens
 * Sticker_Add_Activity with request code 1.
 */
package com.tordetix.camera.pipcamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tordetix.camera.pipcamera.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import unnamed.AppConstants;
import unnamed.BlurUtil;
import unnamed.FrameAdapter;
import unnamed.TransformGesture;
import unnamed.TransformTouchListener;

public class PIP_Edit_Activity extends AppCompatActivity {
    Bitmap cachedBitmap;
    Bitmap composedBitmap;
    Bitmap frameBitmap;
    ImageView frameImageView;
    RecyclerView frameList;
    public ImageView mainImageView;
    Bitmap blurredBitmap;
    ImageView movImageView;
    String savedFileName;
    public int selectedIndex = 0;
    Bitmap sourceBitmap;
    String imagePath;
    AVLoadingIndicatorView loader;
    Toolbar toolbar;
    LinearLayoutManager layoutManager;
    InterstitialAd interstitialAd;
    /**
     * Passed to BlurUtil.blur on each composition.
     */
    int blurRadius = 25;
    /**
     * Holds sourceBitmap, then its scaled copy, only while applyFrame composes; it is null again
     * afterwards.
     */
    Bitmap scaledSource;

    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {   super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Request code 1 is the sticker screen opened in onPostExecute; only an OK result without
        // a data intent closes this screen as well.
        if (resultCode == RESULT_OK && requestCode == 1 &&  imageReturnedIntent == null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    TransformGesture transformGesture = new TransformGesture() {

    };

    public void onBackPressed()
    {   mainImageView.setImageBitmap(null);
        frameImageView.setImageBitmap(null);
        movImageView.setImageBitmap(null);
        System.gc();
        setResult(RESULT_OK);
        finish();
    }

    public void onCreate(Bundle savedInstanceState)
    {    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_edit);
        String TID = getString(R.string.banner_fb3);
        final AdView adView = new AdView(this, TID, AdSize.BANNER_HEIGHT_50);
        final LinearLayout layout = findViewById(R.id.banner_container3);
        layout.addView(adView);
        // The banner container is made visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            public void onAdLoaded(Ad ad) {
                layout.setVisibility(View.VISIBLE);
            }
            public void onAdClicked(Ad ad) {

            }
            public void onLoggingImpression(Ad ad) {
            }
            public void onError(Ad ad, AdError adError) {
                StringBuilder sb = new StringBuilder();
                sb.append(adError.getErrorMessage());
            }
        });
        adView.loadAd();
        String aID = getResources().getString(R.string.interstitial_fb2);
        this.interstitialAd = new InterstitialAd(this, aID);
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
            }
            public void onAdLoaded(Ad ad) {
            }
            // A dismissed interstitial requests the next one, so a later save can show it again.
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitialAd();
            }
            public void onError(Ad ad, AdError adError) {

                StringBuilder sb = new StringBuilder();
                sb.append(adError.getErrorMessage());
            }
            public void onAdClicked(Ad ad) {

            }
            public void onLoggingImpression(Ad ad) {
            }
        });
        loadInterstitialAd();
        this.imagePath = getIntent().getStringExtra("path");
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View childAt = this.toolbar.getChildAt(i);
            if ((childAt instanceof TextView) && ((TextView) childAt).getText().equals(getTitle())) {
                break;
            }
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra("refresh", "0");
                // The "refresh" extra is "0" for the toolbar back button.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        this.mainImageView = (ImageView) findViewById(R.id.imageview_id);
        this.movImageView = (ImageView) findViewById(R.id.iv_mov);
        this.frameImageView = (ImageView) findViewById(R.id.mFrameIv);
        this.loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        this.frameList = (RecyclerView) findViewById(R.id.gridFrame);
        this.layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        this.frameList.setLayoutManager(this.layoutManager);
        // The source bitmap is known only after this asynchronous load, so the frame list and the
        // first composition are set up in the callback.
        Glide.with(this).asBitmap().load(this.imagePath).into(new SimpleTarget<Bitmap>() {

            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                PIP_Edit_Activity.this.frameList.setLayoutManager(PIP_Edit_Activity.this.layoutManager);
                PIP_Edit_Activity.this.frameList.setAdapter(new FrameAdapter(PIP_Edit_Activity.this, AppConstants.frameThumbs));
                PIP_Edit_Activity.this.movImageView.setImageBitmap(bitmap);
                PIP_Edit_Activity.this.movImageView.setOnTouchListener(new TransformTouchListener(transformGesture));
                // sourceBitmap must be set before applyFrame, which reads its size and pixels.
                PIP_Edit_Activity.this.sourceBitmap = bitmap;
                PIP_Edit_Activity.this.applyFrame(PIP_Edit_Activity.this.mainImageView, AppConstants.frames[0], AppConstants.frameMasks[0]);

            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    /**
     * The views let go of their bitmaps before the cached one is recycled, so no view is left
     * holding a recycled bitmap.
     */
    public void onDestroy() {
        this.mainImageView.setImageBitmap(null);
        this.frameImageView.setImageBitmap(null);
        this.movImageView.setImageBitmap(null);
        try {
            if (this.cachedBitmap != null) {
                this.cachedBitmap.recycle();
                this.cachedBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only iv_apply starts a save; true is returned for every item.
        if (item.getItemId() == R.id.iv_apply) {
            new SaveImageTask().execute(new String[0]);
        }
        return true;
    }


    /**
     * Runs a save as three steps on two threads: draw on the UI thread, write in the background,
     * react on the UI thread.
     */
    public final class SaveImageTask extends AsyncTask {
        Bitmap snapshot;

        @Override
        protected void onPreExecute() {

            loader.show();
            // The layout is drawn here, on the UI thread; doInBackground only writes the PNG.
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl);
            // The snapshot takes the layout's current size; a layout not yet measured has width or
            // height 0, and createBitmap throws on that.
            snapshot = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
            relativeLayout.draw(new Canvas(snapshot));
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            // Returns the written File, or null when writing failed.
            return saveBitmapToFile(snapshot);
        }

        protected void onPostExecute(Object obj) {
            loader.hide();
            // A PNG that could not be written opens no sticker screen.
            if (obj == null) {
                Toast.makeText(PIP_Edit_Activity.this, "Image not saved", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(PIP_Edit_Activity.this, Sticker_Add_Activity.class);
            // savedFileName was set by saveBitmapToFile during doInBackground, which finishes
            // before this callback runs.
            intent.putExtra("path", AppConstants.saveDir + PIP_Edit_Activity.this.savedFileName);
            PIP_Edit_Activity.this.startActivityForResult(intent, 1);
            // The interstitial is shown on top of the newly started sticker screen, and only when
            // one has already loaded.
            if (PIP_Edit_Activity.this.interstitialAd != null && PIP_Edit_Activity.this.interstitialAd.isAdLoaded()) {
                PIP_Edit_Activity.this.interstitialAd.show();
            }
        }
    }

    /**
     * The mask resource becomes the frame view's background. The source is scaled to cover the
     * frame, handed to BlurUtil.blur and drawn, then the frame is cut out of it. The result is
     * shown in mainImageView, and the scale type is set on the imageView argument.
     */
    public final void applyFrame(final ImageView imageView, int frameResId, int maskResId) {
        this.frameImageView.setBackgroundResource(maskResId);
        try {
            // Releases the previous composition; on the first call the field is null, and the
            // exception is caught and printed.
            this.composedBitmap.recycle();
            this.composedBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.frameBitmap.recycle();
            this.frameBitmap = null;
        } catch (Exception e2) {
            // The frame is composed only when recycling the previous frame fails, e.g. when none is held
            this.frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId);
            // The output always has the frame bitmap's size, whatever the source size.
            this.composedBitmap = Bitmap.createBitmap(this.frameBitmap.getWidth(), this.frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.scaledSource = this.sourceBitmap;
            int width = this.frameBitmap.getWidth();
            int height = this.frameBitmap.getHeight();
            int sourceWidth = this.scaledSource.getWidth();
            int sourceHeight = this.scaledSource.getHeight();
            // The source is scaled just enough to cover the frame on both axes. For a 1080x1920
            // frame, a 1000x2000 source gives f = 1080/1000 = 1.08, and a 2000x1000 source gives
            // f = 1920/1000 = 1.92.
            float f = Math.max(((float) width) / ((float) sourceWidth), ((float) height) / ((float) sourceHeight));
            Matrix matrix = new Matrix();
            matrix.postScale(f, f);
            // With f = 1.08 a 1000x2000 source becomes 1080x2160; drawn at the origin on a
            // 1080x1920 canvas, the bottom 240 rows fall outside and are cropped.
            this.scaledSource = Bitmap.createBitmap(this.scaledSource, 0, 0, sourceWidth, sourceHeight, matrix, false);
            this.blurredBitmap = BlurUtil.blur(this.scaledSource, this.blurRadius);
            Canvas canvas = new Canvas(this.composedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT keeps the drawn pixels only where the frame is transparent and clears them
            // where it is opaque. A frame pixel with alpha 0.25 leaves 75 percent of the pixel
            // below.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(this.blurredBitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(this.frameBitmap, 0.0f, 0.0f, paint);
            paint.setXfermode(null);
            this.mainImageView.setImageBitmap(this.composedBitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            try {
                // Intermediate bitmaps are released once drawn; only composedBitmap stays alive,
                // as the main view's image.
                this.frameBitmap.recycle();
                this.frameBitmap = null;
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            try {
                this.scaledSource.recycle();
                this.scaledSource = null;
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            try {
                this.blurredBitmap.recycle();
                this.blurredBitmap = null;
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    }

    final void loadInterstitialAd() {
        // Asks for a new ad only when none is already loaded, so repeated calls do not reload a
        // ready ad.
        if (this.interstitialAd != null && !this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        }
    }

    /** Writes the snapshot as a PNG in the save folder; null when it could not be written. */
    private File saveBitmapToFile(Bitmap snapshot) {
        Calendar.getInstance();

        Environment.getExternalStorageDirectory();
        File file = new File(AppConstants.saveDir);
        // The result is ignored; if the folder cannot be made, opening the stream throws and the
        // method returns null.
        file.mkdirs();
        StringBuilder sb = new StringBuilder();
        // The name is the current time in milliseconds, so a time of 1234 gives "1234.png"; two
        // saves in the same millisecond would share a name.
        sb.append(System.currentTimeMillis());
        sb.append(".png");
        this.savedFileName = sb.toString();
        File file2 = new File(file, this.savedFileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
            // PNG is lossless, so the quality value 100 has no effect; a false return from
            // compress counts as a failed write.
            if (!snapshot.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                return null;
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The saved file is reported to the media scanner so other apps can list it; the
        // completion callback does nothing.
        MediaScannerConnection.scanFile(this, new String[]{file2.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public final void onScanCompleted(String path, Uri uri) {
            }
        });
        return file2;
    }
}
