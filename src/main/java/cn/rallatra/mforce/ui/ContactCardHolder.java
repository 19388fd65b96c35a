/*
 * Item holder that the two customer adapters pick for contact types 2, 6, 7 and 11.
 */
package cn.rallatra.mforce.ui;

import cn.rallatra.mforce.ui.fragment.BaseCheckHolder;

public final class ContactCardHolder extends BaseCheckHolder {
    protected ContactCardHolder() {}
}
