package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.rallatra.android.framework.util.BitmapUtils;
import cn.rallatra.android.framework.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Taking, picking, cropping and preparing pictures. The intent that starts the camera or the
 * crop screen names the file it writes to, so the caller keeps it and hands it to getResultPath
 * together with the result.
 */
public final class ImageUtils
{

    /** The longest side of a picture made ready for sending. */
    private static final int SEND_MAX_SIDE = 1280;

    private ImageUtils()
    {
    }

    /**
     * An intent for the camera that writes the picture to output, or to a new file in the
     * camera folder when output is null.
     */
    public static Intent createCaptureIntent(File output)
    {
        if (output == null) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), "Camera");
            dir.mkdirs();
            output = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    /**
     * An intent that picks one picture from the gallery.
     */
    public static Intent createPickIntent()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * An intent for the system's crop screen over source that writes the crop to output; with
     * aspect 1:1 and output size 640 x 640, for example, a square of 640 pixels. Zero leaves the
     * aspect or the size free.
     */
    public static Intent createCropIntent(Context context, Uri source, int aspectX, int aspectY,
            int outputX, int outputY, File output)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    /**
     * A crop of free aspect and size over source, written to output.
     */
    public static Intent createCropIntent(Context context, Uri source, File output)
    {
        return createCropIntent(context, source, 0, 0, 0, 0, output);
    }

    /**
     * The path of the picture that a capture, pick or crop intent gave: the file the pending
     * intent named, else the picture the result data points at. Null when neither names a file.
     */
    public static String getResultPath(Context context, Intent pending, Intent data)
    {
        if (pending != null) {
            Uri output = pending.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null && "file".equals(output.getScheme())) {
                return output.getPath();
            }
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Copies the picture at path into the app's cache folder and returns the copy's path; null
     * when the copy fails.
     */
    public static String copyToCache(Context context, String path)
    {
        File source = new File(path);
        File copy = new File(getCacheDir(context), System.currentTimeMillis() + "_" + source.getName());
        return FileUtils.copy(source, copy) ? copy.getPath() : null;
    }

    /**
     * Makes a copy of the picture at path fit for sending: turned upright, its longest side at
     * most 1280 pixels, saved as JPEG in the app's cache folder. Returns the copy's path, or path
     * itself when the picture can't be decoded or written.
     */
    public static String compressImage(Context context, String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return path;
        }
        int sample = 1;
        while (side / (sample * 2) >= SEND_MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > SEND_MAX_SIDE) {
            Bitmap scaled = BitmapUtils.scale(bitmap, bitmap.getWidth() * SEND_MAX_SIDE / side,
                    bitmap.getHeight() * SEND_MAX_SIDE / side);
            bitmap.recycle();
            bitmap = scaled;
        }
        Bitmap upright = BitmapUtils.rotateBitmap(context, bitmap, path);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        File output = new File(getCacheDir(context), "send_" + System.currentTimeMillis() + ".jpg");
        String result = write(upright, output) ? output.getPath() : path;
        upright.recycle();
        return result;
    }

    /**
     * Draws the icon of the apk file at apkPath into a PNG in the app's cache folder and returns
     * its path; null when the file isn't a readable apk.
     */
    public static String getApkIconPath(Context context, String apkPath)
    {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo application = info.applicationInfo;
        application.sourceDir = apkPath;
        application.publicSourceDir = apkPath;
        Drawable icon = application.loadIcon(manager);
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        File output = new File(getCacheDir(context), info.packageName + ".png");
        boolean written = write(bitmap, output);
        bitmap.recycle();
        return written ? output.getPath() : null;
    }

    private static File getCacheDir(Context context)
    {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    private static boolean write(Bitmap bitmap, File output)
    {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(output);
            boolean png = output.getName().endsWith(".png");
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    png ? 100 : 80, out);
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}
