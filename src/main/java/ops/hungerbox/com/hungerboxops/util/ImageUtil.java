package ops.hungerbox.com.hungerboxops.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Util class to handle Bitmap Related Operations
 * */

public class ImageUtil {

    /**
     * Rounds to the nearest pixel, e.g. 16 dp at density 2.0 gives 32 px and 3 dp at density 1.5
     * gives 5 px (4.5 rounded up).
     */
    public static int dpToPx(Context context,int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns a power of two, or 1 when the image already fits. Example: 2000x1000 with 500x250
     * requested gives 2, because halving again would make the half-height 250, which is not above
     * 250.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Both dimensions are compared against half the source, so the decoded image never comes
        // out smaller than the request in either dimension.
        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Expects options already filled with outWidth and outHeight by a bounds-only decode. A
     * positive reqHeight wins, and reqWidth is recomputed from the aspect ratio; otherwise
     * reqHeight is derived from reqWidth.
     */
    public static Bitmap decodeSampledBitmapFromResource(BitmapFactory.Options options, String imagePath, int reqWidth, int reqHeight) {

        if(reqHeight > 0){
            double reH = reqHeight;
            double oth = options.outHeight;
            // Example: a 2000x1000 source with reqHeight 250 gives a scale of 0.25 and reqWidth
            // 500.
            double wt = reH/oth;
            double owd = options.outWidth;
            reqWidth = (int) (owd * wt);
        }else{
            double reW = reqWidth;
            double otw = options.outWidth;
            double wt = reW/otw;
            double oth = options.outHeight;
            reqHeight = (int) (oth * wt);
        }



        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap using inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }


    /**
     * Expects options already filled by a bounds-only decode; outWidth and outHeight drive both
     * requested sizes before sampling.
     */
    public static Bitmap decodeSampledBitmapFromResource(BitmapFactory.Options options, InputStream inputStream, int reqWidth, int reqHeight) {

        // The scale already keeps the aspect ratio, as in the file-path variant above.
        if(reqHeight > 0){
            double reH = reqHeight;
            double oth = options.outHeight;
            double wt = reH/oth;
            double owd = options.outWidth;
            reqWidth = (int) (owd * wt);
        }else{
            double reW = reqWidth;
            double otw = options.outWidth;
            double wt = reW/otw;
            double oth = options.outHeight;
            reqHeight = (int) (oth * wt);
        }



        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap using inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(inputStream, null, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(String imagePath, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: fills outWidth and outHeight without allocating pixels, so the real
        // decode below can pick a sample size first.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return decodeSampledBitmapFromResource(options, imagePath, reqWidth, reqHeight);
    }


}
