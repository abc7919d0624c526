/*
 * Shows a grid of frame thumbnails for the edit screen and keeps the chosen index in the private
 * "pipcamera" shared preferences under "frame_position". Each bind reads that stored index to show
 * or hide the item's selection marker. A tap writes the new index, has the activity apply the
 * frame and mask at that index to its main image view, stores the index in the activity's
 * selectedIndex, and rebinds every item. The stored value defaults to 0, so the first frame shows
 * as selected before any tap.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordetix.camera.pipcamera.R;
import com.tordetix.camera.pipcamera.activity.PIP_Edit_Activity;

public final class FrameAdapter extends RecyclerView.Adapter {
    PIP_Edit_Activity editActivity;
    /**
     * Drawable resource ids, one per grid item. The item count and each thumbnail background come
     * straight from this array.
     */
    int[] frameResIds;

    public FrameAdapter(PIP_Edit_Activity editActivity, int[] frameResIds) {
        this.editActivity = editActivity;
        this.frameResIds = frameResIds;
    }

    @Override
    public int getItemCount() {
        return frameResIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_frame, parent, false));
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameViewHolder viewHolder = (FrameViewHolder) holder;
        Context context = this.editActivity;
        String key = "frame_position";
        new StringBuilder().append("Get:").append(key).toString();
        // The marker follows the stored preference, not the activity's selectedIndex. When nothing
        // is stored yet, only position 0 matches.
        if (context.getSharedPreferences("pipcamera", Context.MODE_PRIVATE).getInt(key, 0) == position) {
            viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIndicator.setVisibility(View.GONE);
        }
        viewHolder.frameImage.setBackgroundResource(frameResIds[position]);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context prefsContext = FrameAdapter.this.editActivity;
                String str = "frame_position";
                int value = position;
                new StringBuilder().append("Saving:").append(str).append(":").append(value).toString();
                SharedPreferences.Editor edit = prefsContext.getSharedPreferences("pipcamera", Context.MODE_PRIVATE).edit();
                edit.putInt(str, value);
                // commit writes synchronously, so the new index is already stored when
                // notifyDataSetChanged rebinds the items and each bind reads it back.
                edit.commit();
                // frames and frameMasks are indexed by the same position as frameResIds.
                // Each must have at least as many entries as frameResIds.
                editActivity.applyFrame(editActivity.mainImageView, AppConstants.frames[position], AppConstants.frameMasks[position]);
                editActivity.selectedIndex = position;
                // Rebinding every item is what hides the old marker and shows the new one, because
                // each bind rereads the stored index.
                FrameAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches the thumbnail, the selection marker and the clickable container found in
     * grid_item_frame.
     */
    public static final class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView frameImage, selectedIndicator;
        RelativeLayout container;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.frameImage = itemView.findViewById(R.id.ivimg);
            this.selectedIndicator = itemView.findViewById(R.id.ivSelected);
            this.container = (RelativeLayout) itemView.findViewById(R.id.lout_main);
        }
    }
}
