/*
 * Chooses a downsampling factor for decoding a bitmap from the source size already in
 * options.outWidth and options.outHeight and a requested width and height. It makes two estimates,
 * one from the ratio of pixel counts and one from the smaller requested side, and keeps the larger
 * of them. It then rounds that factor up to a power of two when it is 8 or less, or up to a
 * multiple of 8 when it is above 8.
 */
package unnamed;

import android.graphics.BitmapFactory;

public final class BitmapSampler {
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        double height = (double) options.outHeight;
        double width = (double) options.outWidth;
        StringBuilder sb = new StringBuilder();
        sb.append(height);
        sb.append("***");
        sb.append(width);

        long targetPixels = (long) (reqWidth * reqHeight);
        int minSideLength = Math.min(reqHeight, reqWidth);

        StringBuilder sb2 = new StringBuilder();
        sb2.append(targetPixels);
        sb2.append("***");
        sb2.append(minSideLength);

        int initialSize;
        int roundedSize;

        // A negative pixel target gives a factor of 1. Otherwise the factor is the square root of
        // the area ratio, rounded up: for a 4000x3000 source and a 1000x800 request,
        // ceil(sqrt(12,000,000 / 800,000)) = ceil(3.87) = 4.
        if (targetPixels < 0) {
            initialSize = 1;
        } else {
            Double.isNaN(width);
            Double.isNaN(height);
            double d = (double) targetPixels;
            Double.isNaN(d);
            initialSize = (int) Math.ceil(Math.sqrt((width * height) / d));
        }

        // A negative side length sets 128, which the block below always replaces. Otherwise the
        // estimate is the smaller floored side ratio: min(floor(4000/800), floor(3000/800)) =
        // min(5, 3) = 3.
        if (minSideLength < 0) {
            roundedSize = 128;
        } else {
            double d2 = (double) minSideLength;
            Double.isNaN(width);
            Double.isNaN(d2);
            double widthRatio = Math.floor(width / d2);
            Double.isNaN(height);
            Double.isNaN(d2);
            roundedSize = (int) Math.min(widthRatio, Math.floor(height / d2));
        }

        StringBuilder sb3 = new StringBuilder();
        sb3.append(roundedSize);
        sb3.append("***");
        sb3.append(initialSize);

        // Keeps the larger estimate, so 3 against 4 gives 4. When both inputs are negative the
        // result is 1.
        if (roundedSize >= initialSize) {
            if (targetPixels < 0 && minSideLength < 0) {
                roundedSize = 1;
            } else if (minSideLength < 0) {
                roundedSize = initialSize;
            }
        } else {
            roundedSize = initialSize;
        }

        // Above 8, the factor rounds up to a multiple of 8, so 9 through 16 all give 16. At 8 or
        // below, it rounds up to a power of two: 3 gives 4, 5 gives 8, and 0 or 1 gives 1.
        if (roundedSize > 8) {
            return ((roundedSize + 7) / 8) * 8;
        } else {
            int powerOfTwo = 1;
            while (powerOfTwo < roundedSize) {
                powerOfTwo <<= 1;
            }
            return powerOfTwo;
        }
    }
}
