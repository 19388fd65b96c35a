/*
 * Base class that keeps the Android Context passed at construction and lets subclasses read it.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

public abstract class ContextHolder {
    private Context context;

    public ContextHolder(Context ctx) {
        this.context = ctx;
    }

    protected final Context getContext() {
        return this.context;
    }
}
