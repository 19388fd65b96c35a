package cn.rallatra.mforce.utils;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The context a ListLoader works in: the Android context of its screen, held weakly so that a
 * loader does not keep a closed screen alive. Once the context is gone (getContext() returns null)
 * the loader's answers are dropped. A widget page (WidgetContext) is such a context.
 */
public class LoaderContext {

    private WeakReference<Context> contextRef;

    /** For subclasses that keep their context themselves and override getContext. */
    protected LoaderContext() {
    }

    public LoaderContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /** The context, or null once it is gone. */
    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }
}
