/*
 * Draws the ic_read badge in the bottom-right corner of a ContactIcon once setReadStatus has
 * received "1". onDraw paints the parent icon first. It then places the drawable by its intrinsic
 * size against the view's current width and height.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;

public class ReadFlagContactIcon extends ContactIcon {

    public ReadFlagContactIcon(Context context) {
        super(context);
        this.context = context;
    }

    public ReadFlagContactIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ReadFlagContactIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private Context context;

    private boolean read;

    /**
     * Reused on every draw instead of allocating a new Rect each frame.
     */
    private final Rect bounds = new Rect();

    @Override
    public final void setReadStatus(String type) {
        // Only the exact string "1" marks the icon as read; null, empty and any other value clear
        // the flag.
        read = !StringUtils.isEmpty(type) && "1".equals(type);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (read) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_read);
            Rect bounds = this.bounds;
            int w = getRight() - getLeft();
            int h = getBottom() - getTop();
            // For example, a 48x48 view with a 16x16 drawable gives bounds of (32, 32, 48, 48).
            bounds.set(w - drawable.getIntrinsicWidth(), h - drawable.getIntrinsicHeight(), w, h);
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }
}
