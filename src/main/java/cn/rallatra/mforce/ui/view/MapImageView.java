/*
 * An ImageView that shows a map picture for a coordinate, loaded through ImageUtils2.loadMapImage
 * once the view has a size. setLocation loads at once when the view is measured. Otherwise it
 * stores the coordinate and a pending flag, which onSizeChanged consumes to retry the load.
 * setDisplayer wraps a callback into the listener passed with each load.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.utils.ImageUtils2;

public class MapImageView extends ImageView {

    private double latitude;

    private double longitude;

    private boolean pendingPosition;

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayer;

    public MapImageView(Context context) {
        super(context);
    }

    public MapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setLocation(double latitude, double longitude) {
        final int width = this.getMeasuredWidth();
        final int height = this.getMeasuredHeight();
        // A measured width or height above zero counts as measured; before the first measure pass
        // both are 0.
        if (width > 0 || height > 0) {
            ImageUtils2.loadMapImage(this, longitude, latitude, displayer);
        } else {
            // not measured yet, load once the size is known
            this.latitude = latitude;
            this.longitude = longitude;
            this.pendingPosition = true;
        }
    }

    /**
     * Call this before setLocation for the callback to take part, since the listener is read at
     * load time.
     */
    public final void setDisplayer(final MapImageCallback myDisplayer) {
        this.displayer = new MapImageLoadingListener(myDisplayer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingPosition) {
            // The flag is cleared before the retry; by now the view has a size, so setLocation
            // takes the loading branch whenever either dimension is above zero.
            pendingPosition = false;
            setLocation(latitude, longitude);
        }
    }
}
