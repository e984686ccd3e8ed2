/*
 * Turns a string into a square QR code bitmap with ZXing. The writer builds a bit matrix
 * bitmapWidth pixels on each side, and the loop copies it into an ARGB bitmap, black for set bits
 * and white otherwise.
 */
package ops.hungerbox.com.hungerboxops.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrUtil {

    public static Bitmap encodeAsBitmap(String str, int bitmapWidth) throws WriterException {
        BitMatrix result;
        try
        {
            // Change barcode format here, to get different barcodes
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, bitmapWidth, bitmapWidth, null);
        } catch (IllegalArgumentException iae) {
            // Input the writer rejects with IllegalArgumentException yields null, so callers must
            // check the result; a WriterException still propagates.
            return null;
        }

        // Simple logic for writing bitmap from matrix, can be improved
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are row-major: for w = 200 the array holds 40,000 entries, and row y starts
            // at y * 200.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }
}
