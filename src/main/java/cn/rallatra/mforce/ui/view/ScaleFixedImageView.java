package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose height is its width times a fixed ratio (0 = measured as usual).
 */
public class ScaleFixedImageView extends ImageView {
    private float ratio;

    public ScaleFixedImageView(Context context) {
        super(context);
    }

    public ScaleFixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Height / width, e.g. 0.5 for a view half as high as it is wide. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0f) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * ratio));
        }
    }
}
