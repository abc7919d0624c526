/*
 * Builds its layout in code: a pick button above a two-column grid of saved creations. The grid's
 * adapter wraps GalleryStore.images, a static list shared with other code, which onResume empties
 * and refills from AppConstants.saveDir. Saves made in the editors therefore appear on return. A
 * picked image's URI goes to PIP_Edit_Activity as "path". The options menu sends share text built
 * from the app's name through a chooser.
 */
package com.tordetix.camera.pipcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tordetix.camera.pipcamera.R;

import java.io.File;

import unnamed.AppConstants;
import unnamed.GalleryStore;
import unnamed.ImageGridAdapter;
import unnamed.ShareTextBuilder;

/** The start: the creations grid, a button that picks a photo for the PIP editor, and "Share app". */
public class Main_Activity extends AppCompatActivity {
    /**
     * Request code for the picker; onActivityResult ignores results with any other code.
     */
    static final int PICK_PHOTO = 3;
    ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button pick = new Button(this);
        pick.setText("Pick a photo");
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
            }
        });
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        adapter = new ImageGridAdapter(this, GalleryStore.images);
        grid.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pick);
        // Height 0 with weight 1 makes the grid take all the height the button leaves.
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is static and outlives this screen, so it is emptied before reloading. The
        // adapter was built on this same list object in onCreate, so notifyDataSetChanged is
        // enough to redraw it.
        GalleryStore.images.clear();
        GalleryStore.loadImages(new File(AppConstants.saveDir));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a null intent or an answer without a URI starts nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The editor receives the whole URI as a string, not a file path, and is started
            // without waiting for a result.
            startActivity(new Intent(this, PIP_Edit_Activity.class).putExtra("path", data.getData().toString()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Share app");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, ShareTextBuilder.buildShareText(getString(R.string.app_name)));
        // Every menu item shares, because onCreateOptionsMenu adds only one; that item's title
        // also becomes the chooser's title.
        startActivity(Intent.createChooser(intent, item.getTitle()));
        return true;
    }
}
