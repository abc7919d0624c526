package unnamed;

import android.os.Environment;

import com.tordetix.camera.pipcamera.R;

/**
 * The save folder, the built-in sticker folders and the frame art. The frame arrays are
 * index-aligned: entry i of each belongs to frame i of the frame list.
 */
public final class AppConstants {
    /** The one save folder: the sticker screen saves under the PIP file's name and so replaces it. */
    public static String saveDir = Environment.getExternalStorageDirectory() + "/PIPCamera/";
    /** Asset folders, one built-in sticker tab each. */
    public static String[] stickerFolders = {"circles", "squares"};
    /** Thumbnails of the frame list. */
    public static int[] frameThumbs = {R.drawable.thumb_0, R.drawable.thumb_1, R.drawable.thumb_2};
    /** The frame's shape: it cuts the blurred copy, and lies behind the masked photo. */
    public static int[] frames = {R.drawable.frame_0, R.drawable.frame_1, R.drawable.frame_2};
    /** The window the photo shows in, inside the frame: the frame background in the PIP editor. */
    public static int[] frameMasks = {R.drawable.mask_0, R.drawable.mask_1, R.drawable.mask_2};
}
