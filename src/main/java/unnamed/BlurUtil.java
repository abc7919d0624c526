/*
 * Copies the source's pixels into an int array and blurs them in two passes, rows first and then
 * columns. A new ARGB_8888 bitmap gets the result and the source is left as it was. Each pass
 * keeps a running sum per channel over a window of 2 × radius + 1 pixels, so its cost does not
 * grow with the radius.
 */
package unnamed;

import android.graphics.Bitmap;

/** Blurs a bitmap in Java: a box blur over its pixels, along the rows and then down the columns. */
public final class BlurUtil {
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows pass: height lines of width pixels each; lines start width apart and pixels are 1
        // apart.
        pixels = blurLines(pixels, height, width, width, 1, radius);
        // Columns pass: width lines of height pixels each; lines start 1 apart and pixels are
        // width apart.
        pixels = blurLines(pixels, width, height, 1, width, radius);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /** Averages each pixel with the radius pixels on either side of it; edge pixels repeat. */
    private static int[] blurLines(int[] in, int lines, int length, int lineStep, int step, int radius) {
        int[] out = new int[in.length];
        // For example, radius 2 gives a span of 5, and each output channel is its window sum
        // divided by 5, truncated.
        int span = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            // Seeds the window for pixel 0 from indexes -radius through radius. Clamping repeats
            // the edge pixel; with radius 2 the window reads pixels 0, 0, 0, 1, 2.
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[base + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Repacks the channels as A, R, G, B from the top byte down. Each average lies in
                // 0..255, so no masks are needed.
                out[base + i * step] = (sum[0] / span) << 24 | (sum[1] / span) << 16 | (sum[2] / span) << 8 | sum[3] / span;
                // Slides the window for pixel i + 1: it adds the pixel entering at i + radius + 1
                // and drops the one leaving at i - radius, both clamped.
                add(sum, in[base + clamp(i + radius + 1, length) * step], 1);
                add(sum, in[base + clamp(i - radius, length) * step], -1);
            }
        }
        return out;
    }

    private static void add(int[] sum, int color, int sign) {
        // >>> keeps a set top bit from sign-extending alpha into a negative value; the other
        // channels are masked to 0..255.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xFF);
        sum[2] += sign * ((color >> 8) & 0xFF);
        sum[3] += sign * (color & 0xFF);
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
