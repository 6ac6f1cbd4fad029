/*
 * Blurs a bitmap on the CPU with a sliding, triangle-weighted window of 2·radius+1 pixels. blur
 * reads the ARGB pixels and runs one pass along each row, storing the results in separate red,
 * green and blue arrays. A second pass runs down each column of those arrays and writes the result
 * back into the pixel array, keeping each pixel's alpha. A ring buffer of div slots holds the
 * channel values in the window, and the running sums are updated as the window slides instead of
 * being recomputed.
 */
package app.blur;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class FastBlur {
    // Stack blur: a horizontal pass fills per-channel arrays, a vertical pass writes the result back into the pixels.
    public static Bitmap blur(Bitmap source, int radius, boolean reuseSource) {
        Bitmap bitmap;
        // With reuseSource the caller's bitmap is overwritten; otherwise a mutable copy is blurred
        // and returned.
        if(reuseSource) {
            bitmap = source;
        }
        else {
            bitmap = source.copy(source.getConfig(), true);
        }
        // A radius below 1 returns null rather than the input, so callers must handle null.
        if(radius < 1) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        // Window size: radius 2 gives 5 pixels.
        int div = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        int[] limits = new int[Math.max(width, height)];
        // This parses as (div + 1) >> 1, which equals radius + 1, so divSum is the total of the
        // triangle weights; for example, radius 2 gives weights 1, 2, 3, 2, 1, which sum to 9.
        int halfDiv = div + 1 >> 1;
        int divSum = halfDiv * halfDiv;
        // The largest weighted channel sum is 255 * divSum, so 256 * divSum entries cover every
        // index; with divSum 9, a sum of 1800 maps to 200.
        int tableSize = divSum * 256;
        // lookup table for dividing a weighted channel sum by divSum
        int[] divTable = new int[tableSize];
        for(int i = 0; i < tableSize; i++) {
            divTable[i] = i / divSum;
        }

        int[] stackSize = new int[2];
        stackSize[1] = 3;
        stackSize[0] = div;
        // Creates an int[div][3] ring buffer that holds one RGB triple per window slot.
        int[][] stack = ((int[][])Array.newInstance(int.class, stackSize));
        int radiusPlusOne = radius + 1;
        // yi walks the channel arrays one pixel at a time, and yw is the offset where the current
        // row starts.
        int yi = 0;
        int yw = 0;
        for(int y = 0; y < height; y++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            // Seeds the window for x = 0; positions left of the image repeat pixel 0, and
            // positions past the right edge repeat the last pixel.
            for(int i = -radius; i <= radius; i++) {
                int pixel = pixels[yi + Math.min(maxX, Math.max(i, 0))];
                int[] entry = stack[i + radius];
                entry[0] = (pixel & 0xFF0000) >> 16;
                entry[1] = (pixel & 0xFF00) >> 8;
                entry[2] = pixel & 0xFF;
                int weight = radiusPlusOne - Math.abs(i);
                rSum += entry[0] * weight;
                gSum += entry[1] * weight;
                bSum += entry[2] * weight;
                // outSum holds the left half plus the centre, which leave the window as it slides
                // right; inSum holds the right half, which is still entering.
                if(i > 0) {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                }
                else {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }
            }

            int stackPointer = radius;
            for(int x = 0; x < width; x++) {
                reds[yi] = divTable[rSum];
                greens[yi] = divTable[gSum];
                blues[yi] = divTable[bSum];
                // Subtracting outSum lowers the weight of every left-side pixel by one as the
                // window shifts.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                // The slot radius places behind the centre holds the pixel that leaves the window;
                // its values are removed from outSum and the slot is reused for the entering
                // pixel.
                int[] entry = stack[(stackPointer - radius + div) % div];
                rOutSum -= entry[0];
                gOutSum -= entry[1];
                bOutSum -= entry[2];
                // Right-edge indices depend only on x, so they are computed on the first row and
                // reused; the clamp repeats the last pixel.
                if(y == 0) {
                    limits[x] = Math.min(x + radius + 1, maxX);
                }

                int pixel = pixels[yw + limits[x]];
                entry[0] = (pixel & 0xFF0000) >> 16;
                entry[1] = (pixel & 0xFF00) >> 8;
                entry[2] = pixel & 0xFF;
                rInSum += entry[0];
                gInSum += entry[1];
                bInSum += entry[2];
                // Adding inSum raises the weight of every right-side pixel by one.
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                // Once the centre advances, the new centre pixel moves from the incoming half to
                // the outgoing half.
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer % div];
                rOutSum += entry[0];
                gOutSum += entry[1];
                bOutSum += entry[2];
                rInSum -= entry[0];
                gInSum -= entry[1];
                bInSum -= entry[2];
                yi++;
            }

            yw += width;
        }

        // Applies the same sliding window down each column, reading the row-blurred channel
        // arrays.
        for(int x = 0; x < width; x++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            // yp starts radius rows above the image, and Math.max clamps those rows to row 0.
            int yp = -radius * width;
            for(int i = -radius; i <= radius; i++) {
                int index = Math.max(0, yp) + x;
                int[] entry = stack[i + radius];
                entry[0] = reds[index];
                entry[1] = greens[index];
                entry[2] = blues[index];
                int weight = radiusPlusOne - Math.abs(i);
                rSum += reds[index] * weight;
                gSum += greens[index] * weight;
                bSum += blues[index] * weight;
                if(i > 0) {
                    rInSum += entry[0];
                    gInSum += entry[1];
                    bInSum += entry[2];
                }
                else {
                    rOutSum += entry[0];
                    gOutSum += entry[1];
                    bOutSum += entry[2];
                }

                // yp stops advancing once i reaches maxY, so on short images the lower window
                // positions repeat the last row.
                if(i < maxY) {
                    yp += width;
                }
            }

            int stackPointer = radius;
            int position = x;
            for(int y = 0; y < height; y++) {
                // Keeps the alpha byte and replaces the three colour bytes.
                pixels[position] = pixels[position] & ~0xFFFFFF | divTable[rSum] << 16 | divTable[gSum] << 8 | divTable[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                rOutSum -= entry[0];
                gOutSum -= entry[1];
                bOutSum -= entry[2];
                // Here limits holds row offsets (row index times width) for the entering pixel;
                // they are computed on the first column and reused for the others.
                if(x == 0) {
                    limits[y] = Math.min(y + radiusPlusOne, maxY) * width;
                }

                int next = limits[y] + x;
                entry[0] = reds[next];
                entry[1] = greens[next];
                entry[2] = blues[next];
                rInSum += entry[0];
                gInSum += entry[1];
                bInSum += entry[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % div;
                entry = stack[stackPointer];
                rOutSum += entry[0];
                gOutSum += entry[1];
                bOutSum += entry[2];
                rInSum -= entry[0];
                gInSum -= entry[1];
                bInSum -= entry[2];
                position += width;
            }
        }

        // When reuseSource is true the source must be mutable, because setPixels rejects an
        // immutable bitmap.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
