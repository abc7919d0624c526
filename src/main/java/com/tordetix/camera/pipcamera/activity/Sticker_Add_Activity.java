/*
 * Runs a photo-editing screen that shows a picture, frames it and lets the user add stickers. With
 * no intent extras, it decodes the camera photo from the static fields that a caller must set
 * first. It scales, rotates and mirrors the photo, then runs ComposeBackgroundTask to cut it to a
 * frame mask over a blurred copy. With a "path" extra, Glide loads that image instead and no mask
 * or blur is applied. Sticker tabs come from folders on external storage and then from asset
 * folders, and fill a ViewPager with a TabLayout. The done item runs SaveImageTask, which
 * snapshots the capture root, writes it as a PNG with saveCanvasAsPng and opens
 * Image_Save_Activity with request code 1.
 */
package com.tordetix.camera.pipcamera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.tabs.TabLayout;
import com.tordetix.camera.pipcamera.R;
import com.tordetix.camera.pipcamera.sticker.StickerView;
import com.tordetix.camera.pipcamera.utils.Tab_Data;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BitmapHolder;
import unnamed.BitmapSampler;
import unnamed.BlurUtil;
import unnamed.EditSettings;
import unnamed.StickerFragment;

public class Sticker_Add_Activity extends AppCompatActivity
{
    /**
     * Index into both AppConstants.frameMasks and AppConstants.frames, read in
     * ComposeBackgroundTask.onPostExecute, so both arrays need an entry at it.
     */
    public static int selectedIndex;
    /**
     * Set to the captured snapshot in ComposeBackgroundTask.onPostExecute, then blurred for the
     * capture root's background.
     */
    public static Bitmap sourceBitmap;
    /**
     * Read only when the intent has no extras; if it is null then, onCreate returns right after
     * the ad setup and leaves the toolbar, tabs and views unset.
     */
    public static EditSettings cameraConfig;
    /**
     * The encoded photo that the camera path of onCreate decodes several times; it must be
     * non-null there.
     */
    public static byte[] imageBytes;
    /**
     * Degrees given to Matrix.postRotate before mirroring; 0 skips the rotated copy.
     */
    public static int rotation;
    ImageView photoView;
    /**
     * Snapshot of the capture root made in ComposeBackgroundTask.onPreExecute and read again in
     * its onPostExecute.
     */
    Bitmap resultBitmap;
    /**
     * Written on worker threads by ComposeBackgroundTask.doInBackground and saveCanvasAsPng, then
     * read on the UI thread by SaveImageTask.onPostExecute to build the path it passes on.
     */
    String fileName;
    RelativeLayout mainLayout;
    /**
     * Laid-out size of photoView, copied into both roots and used to scale the frame mask; both
     * stay 0 until the global layout listener runs.
     */
    int width;
    int height;
    AVLoadingIndicatorView loader;
    ImageView backgroundView;
    /**
     * Gets the mask-cut picture as its background and hosts the sticker views that
     * StickerCallbacks removes; a tap on it ends sticker editing.
     */
    public RelativeLayout contentRoot;
    /**
     * The view both tasks snapshot, looked up again by the same id rl_content_root1; it gets the
     * blurred background.
     */
    RelativeLayout captureRoot;
    /**
     * Radius passed to BlurUtil.blur for the capture root's background.
     */
    int blurRadius = 25;


    Toolbar toolbar;
    /**
     * Filled from the "path" extra; Glide loads from it, and saveCanvasAsPng reuses its file name.
     * It stays empty when there are no extras.
     */
    String path = "";


    InterstitialAd interstitialAd;
    StickerPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Sticker views in stacking order, with onTop moving one to the end; it is created at the end
     * of onCreate, so it is null before then and after an early return.
     */
    public ArrayList<View> stickers;
    /**
     * One Tab_Data per sticker folder: storage folders first, then asset folders. The adapter
     * reads it by position, and the whole list goes to every fragment.
     */
    ArrayList<Tab_Data> tabs = new ArrayList<>();
    /**
     * The sticker in edit mode; nothing in this class sets it first, and onEdit needs it to be
     * non-null.
     */
    public StickerView currentSticker;
    ViewPager viewPager;

    /**
     * Collects files depth-first and leaves out the directories themselves; a null from listFiles
     * (missing path, not a directory, I/O error) gives an empty list. A folder without a matching
     * "_img" subfolder therefore yields no tab.
     */
    private List<File> listFilesRecursively(File dir)
    {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                list.addAll(listFilesRecursively(file));
            } else {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Returns the entries of one asset folder, an empty array for an empty listing, and null when
     * listing throws IOException.
     */
    private String[] listAssetEntries(String str) {
        try {
            String[] list = getAssets().list(str);
            return list.length > 0 ? list : new String[0];
        } catch (IOException e) {

            return null;
        }
    }
    private void loadAssetStickerTabs() {
        for (int i = 0; i < AppConstants.stickerFolders.length; i++) {
            String[] listAssetEntries = listAssetEntries(AppConstants.stickerFolders[i]);
            ArrayList stickerPaths = new ArrayList();
            Tab_Data data = new Tab_Data();
            data.setFoldername(AppConstants.stickerFolders[i]);
            data.setTabpath("0");
            for (String str : listAssetEntries) {
                StringBuilder sb = new StringBuilder();
                sb.append("file:///android_asset/");
                sb.append(AppConstants.stickerFolders[i]);
                sb.append("/");
                sb.append(str);
                stickerPaths.add(sb.toString());
            }
            data.setStickerpath(stickerPaths);
            tabs.add(data);
        }
    }
    /**
     * Creates one StickerFragment per entry in tabs and builds the custom icon view for each tab.
     */
    final class StickerPagerAdapter extends FragmentPagerAdapter {
        /**
         * Inflates custom_icon and has Glide load the tab's last sticker path into ivIcon
         * asynchronously with full disk caching; with an empty path list, get(size - 1) throws.
         */
        public final View createTabView(int i) {
            Context applicationContext = getApplicationContext();
            new StringBuilder().append(i);
            View tabView = LayoutInflater.from(applicationContext).inflate(R.layout.custom_icon, null);

            Glide.with(getApplicationContext()).load(tabs.get(i).getStickerpath().get(tabs.get(i).getStickerpath().size() - 1)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) tabView.findViewById(R.id.ivIcon));
            return tabView;
        }

        public StickerPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(i);
            bundle.putString("id", sb.toString());
            bundle.putSerializable("mylist", tabs);
            StickerFragment stickerFragment = new StickerFragment();
            stickerFragment.setArguments(bundle);
            return stickerFragment;
        }

        @Override
        public final int getCount() {
            return tabs.size();
        }
    }
    /**
     * Any result but RESULT_OK is ignored. Request 2 rebuilds every tab from disk and
     * assets. Request 1 is the save screen started by SaveImageTask, and this activity closes with
     * OK after it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // Starts over with a new list, so the rebuilt tabs hold storage folders first and
                // then assets, just as onCreate builds them.
                tabs = new ArrayList<>();
                String storageDir = String.valueOf(Environment.getExternalStorageDirectory());
                // Each subfolder X of PIPIMAGE contributes the files under X/X_img/, e.g.
                // PIPIMAGE/hearts/hearts_img/; only subfolders with at least one file there become
                // tabs.
                File file = new File(storageDir + "/.UNZIPPIPCAM/PIPIMAGE/");
                if (file.exists()) {
                    File[] folders = file.listFiles();
                    if (folders != null && folders.length > 0) {
                        for (File folder : folders) {
                            if (folder.isDirectory()) {
                                ArrayList stickerPaths = new ArrayList();
                                Tab_Data data = new Tab_Data();
                                String folderPath = folder.getPath();
                                StringBuilder imgDir = new StringBuilder();
                                imgDir.append(folderPath);
                                imgDir.append("/");
                                imgDir.append(folder.getName());
                                imgDir.append("_img/");
                                List<File> stickerFiles = listFilesRecursively(new File(imgDir.toString()));
                                if (stickerFiles.size() > 0) {
                                    for (int i3 = 0; i3 < stickerFiles.size(); i3++) {
                                        stickerPaths.add(stickerFiles.get(i3).getPath());
                                    }
                                    data.setFoldername(folder.getName());
                                    data.setTabpath(folder.getPath());
                                    data.setStickerpath(stickerPaths);
                                    tabs.add(data);
                                }
                            }
                        }
                    }
                }
                loadAssetStickerTabs();
                // tell the current adapter that its data changed before it is replaced
                pagerAdapter.notifyDataSetChanged();
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                // An offscreen limit equal to the tab count keeps every sticker page alive once it
                // has been created.
                viewPager.setOffscreenPageLimit(tabs.size());
                // A new adapter over the new tabs list, set on the pager so that tabs and
                // fragments match the rebuilt list.
                pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager());
                ViewPager viewPager = this.viewPager;
                if (viewPager != null) {
                    viewPager.setAdapter(pagerAdapter);
                }
                tabLayout = (TabLayout) findViewById(R.id.tabs);
                TabLayout tabLayout = this.tabLayout;
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                    // setupWithViewPager recreates the tabs from the adapter, so the custom icon
                    // views have to be set again after it.
                    for (int i4 = 0; i4 < this.tabLayout.getTabCount(); i4++) {
                        TabLayout.Tab tabAt = this.tabLayout.getTabAt(i4);
                        if (tabAt != null) {
                            tabAt.setCustomView(pagerAdapter.createTabView(i4));
                        }
                    }
                    // Needs at least one tab, or getTabAt(0) is null; it marks the first icon
                    // selected.
                    this.tabLayout.getTabAt(0).getCustomView().setSelected(true);
                }
            } else if (requestCode == 1) {
                // The save screen returned OK, so this screen hands OK back to its caller and
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("refresh", "0");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Snapshots the edited picture on the UI thread, writes it on a worker thread, then opens the
     * save screen with the written file's path.
     */
    public final class SaveImageTask extends AsyncTask {
        /**
         * Drawn in onPreExecute on the UI thread, where view drawing belongs, then handed to the
         * worker thread.
         */
        Bitmap bitmap;

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return saveCanvasAsPng(bitmap);
        }

        @Override
        protected final void onPreExecute() {
            loader.show();
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_content_root1);
            // The capture root must be laid out with a non-zero size, or createBitmap throws.
            bitmap = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
            relativeLayout.draw(new Canvas(bitmap));
        }

        @Override
        protected final void onPostExecute(Object obj) {
            loader.hide();
            // A PNG that could not be written opens no save screen.
            if (obj == null) {
                Toast.makeText(Sticker_Add_Activity.this, "Image not saved", Toast.LENGTH_LONG).show();
                return;
            }
            // saveDir plus fileName is the same path saveCanvasAsPng wrote, and request code 1
            // sends the result back to onActivityResult, which then closes this screen.
            Intent intent = new Intent(Sticker_Add_Activity.this, Image_Save_Activity.class);
            StringBuilder sb = new StringBuilder();
            sb.append(AppConstants.saveDir);
            sb.append(fileName);
            intent.putExtra("img", sb.toString());
            startActivityForResult(intent, 1);
            // The interstitial shows only when one is loaded; its dismissal listener starts
            // loading the next one.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }

        }
    }

    /**
     * Writes the snapshot of the capture root, with its backgrounds and sticker children, as a PNG
     * and leaves it in BitmapHolder; null when it could not be written. SaveImageTask draws the
     * root, which must already be laid out; a zero width or height makes createBitmap throw.
     */
    private File saveCanvasAsPng(Bitmap bitmap) {
        // Set before writing, so the holder keeps the snapshot even when null is returned.
        BitmapHolder.bitmap = bitmap;
        // With no extras, the name is the millisecond clock followed by ".png". With extras, it
        // reuses the name of the file at path, e.g. "/x/photo.jpg" gives saveDir + "photo.jpg"
        // with PNG content.
        if (getIntent().getExtras() == null) {
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(System.currentTimeMillis());
            nameBuilder.append(".png");
            fileName = nameBuilder.toString();
        } else {
            fileName = new File(path).getName();
        }
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(AppConstants.saveDir);
        pathBuilder.append(fileName);
        File file = new File(pathBuilder.toString());
        // Any earlier file of that name in saveDir is deleted and replaced.
        if (file.exists()) {
            file.delete();
        }
        // try-with-resources closes the stream on every path; a false from compress or any
        // exception returns null before the media broadcasts.
        try (OutputStream fileOutputStream = new FileOutputStream(file)) {
            // Quality 100 is given, though PNG compression ignores quality.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                return null;
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String scheme = "file://";
        // On KitKat and later, a scan request for the storage root is sent; older releases get
        // MEDIA_MOUNTED for it instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append(scheme);
            uriBuilder.append(Environment.getExternalStorageDirectory());
            intent.setData(Uri.parse(uriBuilder.toString()));
            sendBroadcast(intent);
        } else {
            String storageDir = String.valueOf(Environment.getExternalStorageDirectory());
            Intent mountIntent = new Intent("android.intent.action.MEDIA_MOUNTED");
            StringBuilder mountedUri = new StringBuilder();
            mountedUri.append(scheme);
            mountedUri.append(storageDir);
            mountIntent.setData(Uri.parse(mountedUri.toString()));
            sendBroadcast(mountIntent);
        }
        // A second broadcast asks the media scanner to index this one file so it appears in
        // galleries.
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(Uri.fromFile(new File(file.getAbsolutePath())));
        sendBroadcast(scanIntent);
        return file;
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_sticker_add);

        // The banner is added to banner_container4 and loaded at once; its listener callbacks take
        // no action.
        AdView adView = new AdView(this, getString(R.string.banner_fb4), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container4)).addView(adView);
        adView.setAdListener(new AdListener() {
            public final void onAdClicked(Ad ad) {
            }

            public final void onAdLoaded(Ad ad) {
            }

            public final void onError(Ad ad, AdError adError) {
                StringBuilder sb = new StringBuilder();
                sb.append(adError.getErrorMessage());
            }

            public final void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();

        // The interstitial is loaded here, and reloaded after each dismissal, so one may be ready
        // when SaveImageTask finishes.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_fb3));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            public final void onAdClicked(Ad ad) {
            }

            public final void onError(Ad ad, AdError adError) {
                StringBuilder sb = new StringBuilder();
                sb.append(adError.getErrorMessage());
            }

            public final void onInterstitialDisplayed(Ad ad) {
            }

            public final void onAdLoaded(Ad ad) {
            }

            public final void onInterstitialDismissed(Ad ad) {
                loadInterstitialAd();
            }

            public final void onLoggingImpression(Ad ad) {
            }
        });
        loadInterstitialAd();
        mainLayout = (RelativeLayout) findViewById(R.id.lout_main);
        // Extras mean an existing image at "path" is being edited, and the main layout turns
        // white; otherwise the camera fields are used.
        if (getIntent().getExtras() != null) {
            path = getIntent().getStringExtra("path");
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (cameraConfig == null) {
            return;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        int i = 0;
        while (true) {
            if (i >= toolbar.getChildCount()) {
                break;
            }
            View childAt = toolbar.getChildAt(i);
            if ((childAt instanceof TextView) && ((TextView) childAt).getText().equals(getTitle())) {

                break;
            }
            i++;
        }
        // Replaces the activity title with the app name.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        // Same result and finish as onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("refresh", "0");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Storage tabs are scanned the same way as in onActivityResult, before the asset tabs are
        // added.
        String storageDir = String.valueOf(Environment.getExternalStorageDirectory());
        File file = new File(storageDir + "/.UNZIPPIPCAM/PIPIMAGE/");
        if (file.exists()) {
            File[] folders = file.listFiles();
            if (folders != null && folders.length > 0) {
                for (File folder : folders) {
                    if (folder.isDirectory()) {
                        ArrayList stickerPaths = new ArrayList();
                        Tab_Data data = new Tab_Data();
                        String folderPath = folder.getPath();
                        StringBuilder imgDir = new StringBuilder();
                        imgDir.append(folderPath);
                        imgDir.append("/");
                        imgDir.append(folder.getName());
                        imgDir.append("_img/");
                        List<File> stickerFiles = listFilesRecursively(new File(imgDir.toString()));
                        if (stickerFiles.size() > 0) {
                            for (int i2 = 0; i2 < stickerFiles.size(); i2++) {
                                stickerPaths.add(stickerFiles.get(i2).getPath());
                            }
                            data.setFoldername(folder.getName());
                            data.setTabpath(folder.getPath());
                            data.setStickerpath(stickerPaths);
                            tabs.add(data);
                        }
                    }
                }
            }
        }
        loadAssetStickerTabs();
        loader = (AVLoadingIndicatorView) findViewById(R.id.img_save_loader);
        backgroundView = (ImageView) findViewById(R.id.ivImage);
        contentRoot = (RelativeLayout) findViewById(R.id.rl_content_root);
        captureRoot = (RelativeLayout) findViewById(R.id.rl_content_root1);
        photoView = (ImageView) findViewById(R.id.photo);
        backgroundView = (ImageView) findViewById(R.id.ivImage);
        if (getIntent().getExtras() == null) {
            // In portrait, topView's height takes cameraConfig.width;
            // in landscape, its width takes cameraConfig.height.
            cameraConfig.visible = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            View topView = findViewById(R.id.topView);
            if (cameraConfig.visible) {
                topView.getLayoutParams().height = cameraConfig.width;
            } else {
                topView.getLayoutParams().width = cameraConfig.height;
            }
            int angle = rotation;
            byte[] bytes = imageBytes;
            ImageView imageView = photoView;
            // Screen size in pixels; i and i2 hold width and height from here on, and i no longer
            // counts toolbar children.
            Display defaultDisplay = ((WindowManager) getApplicationContext().getSystemService("window")).getDefaultDisplay();
            Point point = new Point();
            int i2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                defaultDisplay.getSize(point);
                i = point.x;
                i2 = point.y;
            } else {
                point.x = defaultDisplay.getWidth();
                point.y = defaultDisplay.getHeight();
                i = point.x;
                i2 = point.y;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode fills outWidth and outHeight, which the sampling and density
            // settings below depend on.
            options.inJustDecodeBounds = true;
            options.inMutable = true;
            options.inBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            Bitmap fullBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            StringBuilder sizeInfo = new StringBuilder();
            sizeInfo.append(fullBitmap.getWidth());
            sizeInfo.append("***");
            sizeInfo.append(fullBitmap.getHeight());
            sizeInfo.toString();
            // BitmapSampler chooses the subsampling factor from the image bounds and the screen
            // size.
            options.inSampleSize = BitmapSampler.calculateSampleSize(options, i, i2);
            options.inScaled = true;
            // Density scaling multiplies the subsampled width by inTargetDensity / inDensity,
            // which brings it close to the screen width. Example: a 4000-px photo, a 1080-px
            // screen and sample size 2 give 2000 px, times 2160 / 4000 = 0.54, which is 1080 px.
            options.inDensity = options.outWidth;
            options.inTargetDensity = i * options.inSampleSize;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap scaledBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Rotation makes a new bitmap, so the unrotated one is recycled and the mirror step
            // uses the rotated copy.
            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, false);
                scaledBitmap.recycle();
                scaledBitmap = rotatedBitmap;
            }
            // mirror the photo horizontally
            Matrix matrix2 = new Matrix();
            matrix2.preScale(-1.0f, 1.0f);
            Bitmap mirroredBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix2, false);
            // The baseline density, so the view does not rescale the bitmap again for the
            // screen density.
            mirroredBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            imageView.setImageBitmap(mirroredBitmap);
            // Runs once photoView is measured: it copies the view's size into both roots, starts
            // ComposeBackgroundTask (whose onPreExecute runs at once inside execute on this
            // thread), then removes itself so it does not run again.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public final void onGlobalLayout() {

                    width = photoView.getWidth();
                    height = photoView.getHeight();
                    contentRoot.getLayoutParams().width = width;
                    contentRoot.getLayoutParams().height = height;
                    captureRoot.getLayoutParams().width = width;
                    captureRoot.getLayoutParams().height = height;
                    new ComposeBackgroundTask().execute(new String[0]);
                    photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            // Glide delivers the bitmap asynchronously, and the layout listener then sizes both
            // roots; this path starts no ComposeBackgroundTask, so no mask, blur or frame is
            // applied.
            Glide.with(this).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                @Override
                public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    photoView.setImageBitmap(bitmap);

                    photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public final void onGlobalLayout() {
                            width = photoView.getWidth();
                            height = photoView.getHeight();
                            contentRoot.getLayoutParams().width = width;
                            contentRoot.getLayoutParams().height = height;
                            captureRoot.getLayoutParams().width = width;
                            captureRoot.getLayoutParams().height = height;

                            photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
            });
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps every sticker page alive once created.
        viewPager.setOffscreenPageLimit(tabs.size());
        pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager());
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            for (int i5 = 0; i5 < tabLayout.getTabCount(); i5++) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i5);
                if (tabAt != null) {
                    tabAt.setCustomView(pagerAdapter.createTabView(i5));
                }
            }
            // Needs at least one tab, or getTabAt(0) is null.
            tabLayout.getTabAt(0).getCustomView().setSelected(true);
        }
        // Tapping the photo area ends editing on the current sticker and hides the sticker pager
        // Nothing happens while no sticker exists.
        contentRoot.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public final void onClick(View view) {
                if (currentSticker != null) {
                    currentSticker.setInEdit(false);
                    if (view.getVisibility() == View.VISIBLE) {
                        viewPager.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Created only after the tabs are built; StickerCallbacks reads and changes this list.
        stickers = new ArrayList<>();
        // Both tab callbacks make the pager visible again after a tap on the photo
        // has hidden it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public final void onTabSelected(TabLayout.Tab tab) {
                if (viewPager.getVisibility() != View.VISIBLE) {
                    viewPager.setVisibility(View.VISIBLE);
                }
            }

            @SuppressLint({"WrongConstant"})
            public final void onTabReselected(TabLayout.Tab tab) {
                viewPager.setVisibility(View.VISIBLE);
            }

            public final void onTabUnselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Starts a load only when an ad exists and none is loaded yet; it runs at startup and after
     * each dismissal.
     */
    final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }
    /**
     * Snapshots the capture root, makes sure saveDir exists, then builds the masked photo, the
     * blurred background and the frame overlay on the UI thread.
     */
    public final class ComposeBackgroundTask extends AsyncTask {
        @Override
        @SuppressLint({"NewApi", "WrongConstant"})
        protected final void onPostExecute(Object obj) {
            // The snapshot first becomes the content background and photoView is hidden, since the
            // snapshot now shows the photo. The content background is then replaced by the
            // mask-cut copy, sourceBitmap is assigned inside the call's argument list, and the
            // frame drawable is shown on top.
            loader.hide();
            contentRoot.setBackground(new BitmapDrawable(getResources(), resultBitmap));
            photoView.setVisibility(View.GONE);
            // width and height come from the layout listener; if either is 0, createScaledBitmap
            // throws.
            Bitmap createResultBitmap = createResultBitmap(Sticker_Add_Activity.this, AppConstants.frameMasks[Sticker_Add_Activity.selectedIndex], width, height, Sticker_Add_Activity.sourceBitmap = resultBitmap);
            captureRoot.setBackground(new BitmapDrawable(getResources(), BlurUtil.blur(Sticker_Add_Activity.sourceBitmap, blurRadius)));
            contentRoot.setBackground(new BitmapDrawable(getResources(), createResultBitmap));
            backgroundView.setVisibility(View.VISIBLE);
            backgroundView.setBackgroundResource(AppConstants.frames[Sticker_Add_Activity.selectedIndex]);
        }

        // cuts the source bitmap to the shape of the scaled mask resource
        private Bitmap createResultBitmap(Context context, int resourceId, int newWidth, int newHeight, Bitmap sourceBitmap) {
            // The mask is scaled to the target size, while the source is drawn unscaled at the
            // origin. DST_IN keeps source pixels in proportion to mask alpha: mask alpha 0 leaves
            // a transparent pixel, and alpha 255 keeps the source pixel as it is. Source pixels
            // beyond the mask's size are cut off.
            Bitmap decodedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId), newWidth, newHeight, true);
            Bitmap resultBitmap = Bitmap.createBitmap(decodedBitmap.getWidth(), decodedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(sourceBitmap, new Matrix(), null);
            canvas.drawBitmap(decodedBitmap, new Matrix(), paint);
            paint.setXfermode(null);
            return resultBitmap;
        }

        @Override
        protected final void onPreExecute() {
            loader.show();
            // The snapshot is drawn here, on the UI thread.
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_content_root1);
            // The capture root needs a non-zero laid-out size, or createBitmap throws.
            resultBitmap = Bitmap.createBitmap(relativeLayout.getWidth(), relativeLayout.getHeight(), Bitmap.Config.ARGB_8888);
            relativeLayout.draw(new Canvas(resultBitmap));
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            File file = new File(AppConstants.saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(System.currentTimeMillis());
            sb.append(".png");
            fileName = sb.toString();
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(AppConstants.saveDir);
            pathBuilder.append(fileName);
            File imageFile = new File(pathBuilder.toString());
            if (imageFile.exists()) {
                imageFile.delete();
            }
            String scheme = "file://";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                StringBuilder uriBuilder = new StringBuilder();
                uriBuilder.append(scheme);
                uriBuilder.append(Environment.getExternalStorageDirectory());
                intent.setData(Uri.parse(uriBuilder.toString()));
                sendBroadcast(intent);
            } else {
                String storageDir = String.valueOf(Environment.getExternalStorageDirectory());
                Intent mountIntent = new Intent("android.intent.action.MEDIA_MOUNTED");
                StringBuilder mountedUri = new StringBuilder();
                mountedUri.append(scheme);
                mountedUri.append(storageDir);
                mountIntent.setData(Uri.parse(mountedUri.toString()));
                sendBroadcast(mountIntent);
            }
            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            scanIntent.setData(Uri.fromFile(new File(imageFile.getAbsolutePath())));
            sendBroadcast(scanIntent);
            return null;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Ending edit mode before the snapshot in SaveImageTask.onPreExecute draws the sticker out
        // of edit mode; every item is reported as handled.
        if (menuItem.getItemId() == R.id.iv_apply) {
            StickerView stickerView =   currentSticker;
            if (stickerView != null) {
                stickerView.setInEdit(false);
            }
            new SaveImageTask().execute(new String[0]);
        }
        return true;
    }

    /**
     * One listener per sticker view, holding the activity and that view so its callbacks can
     * change the activity's sticker list and content root.
     */
    public static final class StickerCallbacks implements StickerView.OperationListener {
        final StickerView view;
        final Sticker_Add_Activity activity;

        public StickerCallbacks(Sticker_Add_Activity activity, StickerView stickerView) {
            this.activity = activity;
            view = stickerView;
        }

        @Override
        public final void onDeleteClick() {
            // The view is dropped from both the ordered list and contentRoot, so neither keeps a
            // deleted sticker.
            activity.stickers.remove(view);
            activity.contentRoot.removeView(view);
        }

        @Override
        public final void onEdit(StickerView stickerView) {
            // Needs a non-null currentSticker; the old sticker leaves edit mode before the new one
            // enters it.
            activity.currentSticker.setInEdit(false);
            activity.currentSticker = stickerView;
            activity.currentSticker.setInEdit(true);
        }

        @Override
        public final void onTop(StickerView stickerView) {
            // Moves the sticker to the end of the list; only the list order changes here, not the
            // children of contentRoot. The sticker must be in the list, since index -1 makes
            // remove throw when the list is not empty.
            int index = activity.stickers.indexOf(stickerView);
            if (index != activity.stickers.size() - 1) {
                View topSticker = activity.stickers.remove(index);
                activity.stickers.add(topSticker);
            }
        }
    }
}
