/*
 * Backs a grid of saved images from a list of file paths supplied by the caller, inflating an item
 * view for each position and loading its thumbnail with Glide. Each item reaches the same two
 * actions by two routes: an overflow menu handled by OverflowMenuHandler, and a tap on the
 * thumbnail that opens a full-screen dialog with share and delete buttons. Sharing sends the file
 * as a FileProvider content URI, with a text line built from GalleryStore's app name and link.
 * Deleting asks for confirmation, removes the file and its path, requests a media scan and
 * refreshes the grid. The overflow route passes its position through the static selectedPosition,
 * which is set just before the menu is shown.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import com.tordetix.camera.pipcamera.R;

import java.io.File;
import java.util.ArrayList;

public final class ImageGridAdapter extends BaseAdapter {
    /**
     * Written by each overflow click and read later by OverflowMenuHandler, which has no position
     * of its own. Because it is static, every instance of this adapter shares it.
     */
    public static int selectedPosition;
    private LayoutInflater inflater;
    Context context;
    /**
     * The constructor stores the caller's own list object, so deletions here also remove paths
     * from the caller's list.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    SparseBooleanArray checkedItems;
    private Activity activity;

    public ImageGridAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        context = activity;
        this.imagePaths = imagePaths;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItems = new SparseBooleanArray(this.imagePaths.size());
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    /**
     * Returns the position itself, boxed, not the path at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int imageWidth = activity.getResources().getDisplayMetrics().widthPixels;
        LayoutInflater inflater = LayoutInflater.from(activity);
        convertView = inflater.inflate(R.layout.my_image_item, parent, false);
        final ImageViewHolder holder = new ImageViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
        holder.overflow = (ImageView) convertView.findViewById(R.id.overflow);
        holder.count = (TextView) convertView.findViewById(R.id.count);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        // The title shows only the file name, without the directory.
        holder.title.setText(new File(imagePaths.get(position)).getName());
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the position before the menu opens, because the menu handler reads it
                // only when an item is chosen.
                selectedPosition = position;
                PopupMenu overflowMenu = new PopupMenu(activity, holder.overflow);
                overflowMenu.getMenuInflater().inflate(R.menu.menu_my_creation, overflowMenu.getMenu());
                overflowMenu.setOnMenuItemClickListener(new OverflowMenuHandler());
                overflowMenu.show();
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Measures the activity's default display so the viewer dialog can fill the
                // screen.
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final int hig = (int) (displayMetrics.heightPixels * 1.0);
                final int wid = (int) (displayMetrics.widthPixels * 1.0);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics displayMetrics1 = new DisplayMetrics();

                int height = (int) (displayMetrics1.heightPixels * 1.0);
                int width = (int) (displayMetrics1.widthPixels * 1.0);
                dialog.setContentView(R.layout.fullscreen_image_view);
                dialog.getWindow().setLayout(width, height);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                // This later setLayout call uses the measured display size and overrides the
                // earlier call.
                dialog.getWindow().setLayout(wid, hig);
                dialog.setCanceledOnTouchOutside(true);
                ImageView imgDelete = dialog.findViewById(R.id.imgDelete);
                ImageView imgShare = dialog.findViewById(R.id.imgShare);
                ImageView imgDisplay = dialog.findViewById(R.id.imgDisplay);

                // The preview reads the static GalleryStore.images rather than imagePaths. It
                // relies on both lists holding the same path at this position.
                imgDisplay.setImageURI(Uri.parse(GalleryStore.images.get(position)));
                imgShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_TEXT, GalleryStore.appName + " Create By : " + GalleryStore.developerUrl);
                        // getUriForFile turns the path into a content URI for the app's provider
                        // authority. It throws if the file lies outside the directories the
                        // provider shares.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.tordetix.camera.pipcamera.fileprovider", new File(imagePaths.get(position))));
                        activity.startActivity(Intent.createChooser(intent, "Share Image using"));
                        dialog.dismiss();

                    }
                });
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Dialog deleteDialog = new Dialog(activity);
                        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        deleteDialog.setContentView(R.layout.delete_confirmation);
                        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                                Color.TRANSPARENT));
                        deleteDialog.setCanceledOnTouchOutside(true);
                        TextView btn_yes = deleteDialog.findViewById(R.id.delete_yes);
                        TextView btn_no = deleteDialog.findViewById(R.id.delete_no);
                        btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletes the file only if it exists, then removes the path at the
                                // captured position whether or not the delete succeeded.
                                File file = new File(imagePaths.get(position));
                                if (file.exists()) {
                                    file.delete();
                                }
                                imagePaths.remove(position);
                                // Asks the media scanner to rescan the deleted file's URI so the
                                // system media index can drop the entry.
                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(String.valueOf(file)))));
                                notifyDataSetChanged();
                                // An emptied list only triggers a toast. Both dialogs are still
                                // closed below.
                                if (imagePaths.size() == 0) {
                                    Toast.makeText(activity, "No Image Found..", Toast.LENGTH_LONG).show();
                                }
                                deleteDialog.dismiss();
                                // Closes the confirmation dialog first and then the full-screen
                                // viewer it was opened from.
                                dialog.dismiss();

                            }
                        });

                        btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.dismiss();
                            }
                        });
                        deleteDialog.show();

                    }
                });

                dialog.show();
            }
        });
        convertView.setTag(holder);
        Glide.with(activity).load(imagePaths.get(position)).into(holder.icon);
        System.gc();
        return convertView;
    }

    /**
     * Handles the overflow menu's share and delete items using selectedPosition. The delete branch
     * follows the same steps as the full-screen delete, but there is no viewer dialog to close.
     */
    final class OverflowMenuHandler implements PopupMenu.OnMenuItemClickListener {
        private OverflowMenuHandler() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returns true for the two handled item ids. Any other id reaches the final return
            // false, which leaves that item to default handling.
            switch (item.getItemId()) {
                case R.id.share_menu:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TEXT, GalleryStore.appName + " Create By : " + GalleryStore.developerUrl);
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.tordetix.camera.pipcamera.fileprovider", new File(imagePaths.get(selectedPosition))));
                    activity.startActivity(Intent.createChooser(intent, "Share Image using"));
                    return true;

                case R.id.delete_menu:
                    final Dialog deleteDialog = new Dialog(activity);
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteDialog.setContentView(R.layout.delete_confirmation);
                    deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                            Color.TRANSPARENT));
                    deleteDialog.setCanceledOnTouchOutside(true);
                    TextView btn_yes = deleteDialog.findViewById(R.id.delete_yes);
                    TextView btn_no = deleteDialog.findViewById(R.id.delete_no);
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(imagePaths.get(selectedPosition));
                            if (file.exists()) {
                                file.delete();
                            }
                            // selectedPosition is an int, so this calls remove(int) and removes
                            // the path by index, not by value.
                            imagePaths.remove(selectedPosition);

                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(String.valueOf(file)))));
                            notifyDataSetChanged();

                            if (imagePaths.size() == 0) {
                                Toast.makeText(activity, "No Image Found..", Toast.LENGTH_LONG).show();
                            }
                            deleteDialog.dismiss();
                        }
                    });

                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteDialog.dismiss();
                        }
                    });

                    deleteDialog.show();
                    return true;

                default:
            }
            return false;
        }
    }

    /**
     * Holds the views found in my_image_item for one grid item. getView stores it as the view's
     * tag.
     */
    static final class ImageViewHolder {
        TextView count;
        TextView title;
        ImageView icon;
        ImageView overflow;
    }
}
