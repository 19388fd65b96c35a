/*
 * A RelativeLayout list row that can paint an optional Drawable over its children, covering
 * everything except a strip of dividerHeight pixels at the bottom. setDivider attaches the
 * drawable and turns on view drawing. onLayout and onSizeChanged mark the drawable's bounds stale,
 * and draw recomputes them lazily before painting. drawableStateChanged keeps a stateful drawable
 * in step with the row's own drawable state.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.ixdevan.sxyf.R;

public class MFAppMsgListItem extends RelativeLayout {

    /**
     * Null means nothing extra is painted; it is changed only through setDivider.
     */
    private Drawable divider;

    /**
     * Reused each time the bounds are recomputed, so draw allocates nothing.
     */
    private final Rect dividerBounds = new Rect();

    private int dividerHeight;

    /**
     * Set by layout and size changes and cleared in draw once the drawable's bounds have been
     * refreshed.
     */
    private boolean boundsDirty = false;

    public MFAppMsgListItem(Context context) {
        super(context);
        // Pixel height of the bottom strip the drawable leaves uncovered, read from resources in
        // every constructor.
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    public MFAppMsgListItem(Context context, AttributeSet bs) {
        super(context, bs);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    public MFAppMsgListItem(Context context, AttributeSet bs, int defStyle) {
        super(context, bs, defStyle);
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    public final void setDivider(Drawable divider) {
        // Passing the drawable already held does nothing, so no extra layout or redraw is
        // requested.
        if (this.divider != divider) {
            if (this.divider != null) {
                // The old drawable is detached so its invalidations and scheduled animations no
                // longer target this row.
                this.divider.setCallback(null);
                unscheduleDrawable(this.divider);
            }
            this.divider = divider;
            if (divider != null) {
                // A layout group skips its own drawing by default; turning drawing on lets the
                // draw override reach the divider code.
                setWillNotDraw(false);
                divider.setCallback(this);
                if (divider.isStateful()) {
                    divider.setState(getDrawableState());
                }
            } else {
                setWillNotDraw(true);
            }
            // requestLayout leads to onLayout, which marks the bounds dirty, so the new drawable
            // is sized on the next draw.
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the drawable lies on top of them.
        super.draw(canvas);
        if (divider != null) {
            final Drawable divider = this.divider;
            final Rect bounds = dividerBounds;
            final boolean updateBounds = boundsDirty;
            // Example: for a row 720 wide and 200 high with dividerHeight 2, the bounds become (0,
            // 0, 720, 198).
            if (updateBounds) {
                boundsDirty = false;
                // leave the bottom divider height uncovered
                bounds.set(0, 0, getRight() - getLeft(),
                        getBottom() - getTop() - dividerHeight);
                divider.setBounds(bounds);
            }
            divider.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (divider != null && divider.isStateful()) {
            divider.setState(getDrawableState());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boundsDirty = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsDirty = true;
    }
}
