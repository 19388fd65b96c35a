/*
 * Base for cards that rebuild a list of item views inside a container and keep removed item views
 * for reuse. detachChildren moves the container's children into a pool; obtainView hands pooled
 * views back first and inflates only when the pool is empty; release drops the pool. setContainer
 * must be called before inflating or detaching.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.core.Widget;

import java.util.ArrayList;

abstract class RecycleCard extends Widget {
	private ArrayList<View> recycledViews;
    private ViewGroup container;

    protected View inflateItem(int resId) {
        // Inflating against the container without attaching gives the item layout params from that
        // parent.
        return getWidgetContext().getInflater().inflate(resId, container, false);
    }

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	protected final View obtainView(int resId) {
		View result = null;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            // Views are reused from the front of the pool, in the order detachChildren stored
            // them.
            result = recycledViews.remove(0);
        } else {
            result = inflateItem(resId);
        }

		return result;
	}

	@Override
	protected final void release() {
		super.release();
		if (recycledViews != null) {
			recycledViews.clear();
            recycledViews = null;
		}
	}

    protected void detachChildren() {
		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			if (recycledViews == null) {
				recycledViews = new ArrayList<View>();
			}
			recycledViews.add(container.getChildAt(i));
		}

		container.removeAllViews();
	}

}
