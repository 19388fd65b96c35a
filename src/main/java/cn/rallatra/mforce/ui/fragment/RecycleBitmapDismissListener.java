package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;

/**
 * Frees the preview of the send-picture dialog when the dialog goes; the bitmap may be null.
 */
final class RecycleBitmapDismissListener implements DialogInterface.OnDismissListener {
    private final Bitmap bitmap;

    RecycleBitmapDismissListener(ChatFragment fragment, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
