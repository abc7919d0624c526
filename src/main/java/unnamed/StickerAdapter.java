/*
 * Shows sticker thumbnails from a list of image sources and, on a tap, places the chosen image on
 * the sticker activity as a new editable StickerView. Thumbnails load through Glide with a center
 * crop and full disk caching. A tap starts a second Glide load as a Bitmap, and all placement work
 * happens in that load's onResourceReady callback. The callback adds the view to the activity's
 * contentRoot, appends it to the activity's stickers list, and moves edit mode from the previous
 * currentSticker to the new view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tordetix.camera.pipcamera.R;
import com.tordetix.camera.pipcamera.activity.Sticker_Add_Activity;
import com.tordetix.camera.pipcamera.sticker.StickerView;
import com.tordetix.camera.pipcamera.utils.Tab_Data;

import java.util.ArrayList;

public final class StickerAdapter extends RecyclerView.Adapter {
    Sticker_Add_Activity activity;
    /**
     * Image sources handed to Glide, one grid item per entry. The same entry at a position is
     * loaded both as the thumbnail and as the full bitmap on tap.
     */
    ArrayList<String> stickerPaths;
    String category;

    ArrayList<Tab_Data> tabs;

    public StickerAdapter(Sticker_Add_Activity activity, ArrayList<String> stickerPaths, String category, ArrayList<Tab_Data> tabs) {
        this.activity = activity;
        this.stickerPaths = stickerPaths;
        this.tabs = tabs;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return stickerPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;

        // DiskCacheStrategy.ALL keeps both the original data and the cropped thumbnail on disk, so
        // scrolling back to an item can reuse them.
        Glide.with(activity).load(stickerPaths.get(position)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(stickerViewHolder.stickerImage);

        stickerViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap loads the full image as a bitmap with no disk cache and no animation.
                Glide.with(activity).asBitmap().load(stickerPaths.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(bitmap);

                        StickerView stickerView = new StickerView(activity);
                        stickerView.setBitmap(bitmap);
                        // Connects this view's operations to the activity through
                        // StickerCallbacks, which is built with both the activity and this
                        // specific view.
                        stickerView.setOperationListener(new Sticker_Add_Activity.StickerCallbacks(activity, stickerView));

                        // MATCH_PARENT in both directions, together with CENTER_IN_PARENT, lays
                        // the sticker view over the whole content area, centered.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        activity.contentRoot.addView(stickerView, layoutParams);
                        // The stickers list gains one entry per completed tap, in the order the
                        // bitmaps finished loading.
                        activity.stickers.add(stickerView);

                        // Only one sticker stays in edit mode at a time: the previous one is
                        // switched off before the new one takes its place. On the first placement
                        // currentSticker is null, so this step is skipped.
                        if (activity.currentSticker != null) {
                            activity.currentSticker.setInEdit(false);
                        }
                        activity.currentSticker = stickerView;
                        stickerView.setInEdit(true);
                    }
                });


            }
        });


    }

    /**
     * Caches the thumbnail image and the clickable container found in grid_item_sticker.
     */
    public static final class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        RelativeLayout container;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.stickerImage = (ImageView) itemView.findViewById(R.id.ivSticker);
            this.container = (RelativeLayout) itemView.findViewById(R.id.lout_main);
        }
    }
}
