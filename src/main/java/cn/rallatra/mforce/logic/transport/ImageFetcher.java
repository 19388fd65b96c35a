package cn.rallatra.mforce.logic.transport;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads stored images by their keys through the image loader.
 */
public final class ImageFetcher {

    private ImageFetcher() {
    }

    /**
     * @param scaleLevel 0 for the image itself, 1 or more for its thumbnail
     */
    public static void displayImage(ImageLoader loader, String key, ImageView view,
            DisplayImageOptions options, int scaleLevel) {
        String url = scaleLevel > 0 ? AvatarUrls.toThumbnailUrl(key) : AvatarUrls.toUrl(key);
        loader.displayImage(url, view, options);
    }

    /**
     * Fetches an image into the loader's caches without showing it.
     */
    public static void preloadImage(ImageLoader loader, String key, DisplayImageOptions options,
            ImageLoadingListener listener) {
        loader.loadImage(AvatarUrls.toUrl(key), options, listener);
    }
}
