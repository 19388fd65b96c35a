/*
 * Abstract fragment type that adds nothing to BaseFragment2.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.ui.base.BaseFragment2;

public abstract class BaseScreenFragment extends BaseFragment2 {
}
