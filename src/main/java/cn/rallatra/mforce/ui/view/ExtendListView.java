/*
 * A ListView that, once expandAll is called, measures itself at the height of all its items
 * instead of a height limited by its parent.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExtendListView extends ListView {
    private boolean expanded;

    public ExtendListView(Context context) {
        super(context);
    }

    public ExtendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One-way switch with no way to turn it back off. It takes effect at the next measure pass,
     * since no layout is requested here.
     */
    public final void expandAll() {
        expanded = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // when expanded, measure with an unbounded height so all items are shown
        if (expanded) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. With AT_MOST, the
            // list sizes itself to its items.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
