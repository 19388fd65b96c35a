/*
 * View holder for the adapters' checkable rows; it adds nothing to PersonItemHolder.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.rallatra.mforce.ui.fragment.PersonItemHolder;

public final class ClassItemHolder extends PersonItemHolder {

    protected ClassItemHolder() {
    }
}
