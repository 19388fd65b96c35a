package cn.rallatra.mforce.widget.adapter;

public class BaseListAdapter {
}
