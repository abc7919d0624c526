/*
 * One static field, read by Image_Save_Activity when its "img" file won't decode.
 */
package unnamed;

import android.graphics.Bitmap;

/** The last picture the sticker screen saved. */
public final class BitmapHolder {
    public static Bitmap bitmap;
}
