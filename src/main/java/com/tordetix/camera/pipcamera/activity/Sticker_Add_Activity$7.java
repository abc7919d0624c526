package com.tordetix.camera.pipcamera.activity;

import com.tordetix.camera.pipcamera.sticker.StickerView;

/**
 * Per-sticker callbacks, each bound to the one StickerView it was created for.
 */
public final class Sticker_Add_Activity$7 implements StickerView.OperationListener {
    final StickerView view;
    final Sticker_Add_Activity activity;

    public Sticker_Add_Activity$7(Sticker_Add_Activity sticker_add_activity, StickerView stickerView) {
        activity = sticker_add_activity;
        view = stickerView;
    }

    @Override
    public final void onDeleteClick() {
        // A deleted sticker is removed from both the list and the content root.
        activity.stickers.remove(view);
        activity.contentRoot.removeView(view);
    }

    @Override
    public final void onEdit(StickerView stickerView) {
        // currentSticker must already be set. Only one sticker is in edit mode at a time.
        activity.currentSticker.setInEdit(false);
        activity.currentSticker = stickerView;
        activity.currentSticker.setInEdit(true);
    }

    @Override
    public final void onTop(StickerView stickerView) {
        // Moves the touched sticker to the last position in the list. A sticker that is already
        // last is left in place.
        int indexOf = activity.stickers.indexOf(stickerView);
        if (indexOf != activity.stickers.size() - 1) {
            StickerView stickerView2 = (StickerView) activity.stickers.remove(indexOf);
            activity.stickers.add(activity.stickers.size(), stickerView2);
        }
    }
}
