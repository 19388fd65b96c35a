/*
 * Holds the count text view that the adapters fill in for special rows other than select-all.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.TextView;

import cn.rallatra.mforce.ui.fragment.BaseViewHolder;

public final class CountHolder extends BaseViewHolder {
    protected TextView countView;

    protected CountHolder() {
    }
}
