/*
 * Holds the select_in view, which the adapters tag with the row's contact so taps reach the
 * fragment's onClick.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.view.View;

import cn.rallatra.mforce.ui.fragment.BaseCheckHolder;

public final class SingleTextHolder extends BaseCheckHolder {
    protected View selectInView;

    protected SingleTextHolder() {
    }
}
