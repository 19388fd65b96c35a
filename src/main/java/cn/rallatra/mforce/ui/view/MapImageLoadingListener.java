package cn.rallatra.mforce.ui.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Hands the outcome of a map image load on to the MapImageCallback of a MapImageView.
 */
final class MapImageLoadingListener implements ImageLoadingListener {

    private final MapImageCallback callback;

    MapImageLoadingListener(MapImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (callback != null) {
            callback.onMapImageLoaded(view, null);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (callback != null) {
            callback.onMapImageLoaded(view, loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (callback != null) {
            callback.onMapImageLoaded(view, null);
        }
    }
}
