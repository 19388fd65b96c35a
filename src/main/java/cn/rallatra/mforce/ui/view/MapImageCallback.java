package cn.rallatra.mforce.ui.view;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told when the map image of a MapImageView has been loaded, or has failed to load.
 */
public interface MapImageCallback {

    /** @param image the loaded map, null when loading failed or was cancelled */
    void onMapImageLoaded(View view, Bitmap image);
}
