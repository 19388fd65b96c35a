package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.Widget;

/**
 * A banner drawn from the subclass's layout whose entries take clicks.
 */
public abstract class BannerBaseWidget extends Widget implements View.OnClickListener {

    protected abstract int getLayoutId();

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        ViewUtils.showActionFeedback(v);
    }
}
