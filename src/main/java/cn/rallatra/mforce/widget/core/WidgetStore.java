package cn.rallatra.mforce.widget.core;

import android.os.Bundle;

/**
 * Values that the widgets of one page share for as long as the page stands.
 */
public final class WidgetStore {
    private final WidgetContext context;
    private final Bundle values = new Bundle();

    WidgetStore(WidgetContext context) {
        this.context = context;
    }
}
