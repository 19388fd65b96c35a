package cn.rallatra.mforce.ui.base;

public class BaseFragment2 extends BaseFragment {
}
