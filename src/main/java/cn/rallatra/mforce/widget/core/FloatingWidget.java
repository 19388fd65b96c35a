/*
 * Base for widgets that reuse a view supplied by their parent rather than inflating one.
 */
package cn.rallatra.mforce.widget.core;

import android.view.View;

public abstract class FloatingWidget extends Widget {
    protected void attachView(final View view) {

    }

    /**
     * Returning false makes addChild pass the supplied view to attachView instead of inflating a
     * new one.
     */
    @Override
    protected final boolean hasOwnView() {
        return false;
    }
}
