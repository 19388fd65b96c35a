/*
 * Row holder for the apps list. It keeps the adapter that created it and inherits from
 * ContactViewHolder the views that the adapter fills.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.ui.view.ContactViewHolder;

public final class AppViewHolder extends ContactViewHolder {
    final AppsAdapter adapter;

    public AppViewHolder(AppsAdapter adapter) {
        this.adapter = adapter;
    }
}
