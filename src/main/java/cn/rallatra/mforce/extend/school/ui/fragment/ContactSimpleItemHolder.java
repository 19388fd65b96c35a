/*
 * Check-style holder that both contact adapters use for entry types 2, 6, 7 and 11.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.rallatra.mforce.ui.fragment.BaseCheckHolder;

public final class ContactSimpleItemHolder extends BaseCheckHolder {

    protected ContactSimpleItemHolder() {
    }

}
