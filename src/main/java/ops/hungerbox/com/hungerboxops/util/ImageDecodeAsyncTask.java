package ops.hungerbox.com.hungerboxops.util;

import android.graphics.Bitmap;

/**
 * Image decoding for uploads.
 */
public class ImageDecodeAsyncTask {

    /**
     * Decodes the file at about the requested size; the same as {@link ImageUtil}'s method.
     */
    public static Bitmap decodeSampledBitmapFromResource(String imagePath, int reqWidth, int reqHeight) {
        return ImageUtil.decodeSampledBitmapFromResource(imagePath, reqWidth, reqHeight);
    }
}
