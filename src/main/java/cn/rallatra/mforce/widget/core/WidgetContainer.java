package cn.rallatra.mforce.widget.core;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * The fragment or activity that hosts a widget page; widgets start activities and loaders through
 * it.
 */
public final class WidgetContainer {

    public enum ContainerType {
        FRAGMENT, ACTIVITY
    }

    private final ContainerType type;
    private final Object owner;

    public WidgetContainer(Fragment fragment) {
        this.type = ContainerType.FRAGMENT;
        this.owner = fragment;
    }

    public WidgetContainer(Activity activity) {
        this.type = ContainerType.ACTIVITY;
        this.owner = activity;
    }

    public ContainerType getType() {
        return type;
    }

    /**
     * The support Fragment for FRAGMENT, the Activity for ACTIVITY.
     */
    public Object getOwner() {
        return owner;
    }
}
