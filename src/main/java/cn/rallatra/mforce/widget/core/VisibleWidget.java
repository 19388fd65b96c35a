/*
 * Base widget that switches its view between VISIBLE and GONE and notifies an optional
 * VisibilityListener on each real change.
 */
package cn.rallatra.mforce.widget.core;

import android.view.View;

public abstract class VisibleWidget extends Widget {
    private VisibilityListener listener;
    private Widget parent2;
    private String widgetName;
    /**
     * Records that show has run once, so the first show always notifies even when the view already
     * starts out VISIBLE.
     */
    private boolean shown = false;

    final void setListener(final VisibilityListener listener) {
        this.listener = listener;
    }

    protected void setWidgetName(final String widgetName) {
        this.widgetName = widgetName;
    }

    final void setParent(final Widget parent) {
        this.parent2 = parent;
    }

    /**
     * Requires setParent to have been called first; it defers to the parent's canAddChild.
     */
    protected final boolean parentAccepts() {
        return parent2.acceptsChild(this);
    }

    protected final void show() {
        if (!shown || (getViewInternal().getVisibility() != View.VISIBLE)) {
            shown = true;
            getViewInternal().setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    protected final void hide() {
        // Notifies only when the view was not already GONE; an INVISIBLE view counts as not gone
        // and is changed to GONE.
        if (!(getViewInternal().getVisibility() == View.GONE)) {
            getViewInternal().setVisibility(View.GONE);
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    protected final boolean isShown() {
        return getViewInternal().getVisibility() == View.VISIBLE;
    }
}
