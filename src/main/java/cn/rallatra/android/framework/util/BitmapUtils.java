package cn.rallatra.android.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decoding, scaling and turning of bitmaps.
 */
public final class BitmapUtils
{

    private BitmapUtils()
    {
    }

    /**
     * bitmap scaled to width x height (a new bitmap unless it already has that size).
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height)
    {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the file with the given options; null when it can't be decoded.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options)
    {
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the image file at path, sampled down so that its width fits the screen, and turned
     * upright by its EXIF orientation. Null when the file can't be decoded.
     */
    public static Bitmap decode(Context context, String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= screenWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : rotateBitmap(context, bitmap, path);
    }

    /**
     * The EXIF orientation tag of the image file (1 = upright, 3, 6 and 8 = turned); 0 when the
     * file has none or can't be read.
     */
    public static int getImageOrientation(String path)
    {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * bitmap turned upright by the EXIF orientation of the file at path. Returns bitmap itself
     * when no turn is needed.
     */
    public static Bitmap rotateBitmap(Context context, Bitmap bitmap, String path)
    {
        int degrees;
        switch (getImageOrientation(path)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
