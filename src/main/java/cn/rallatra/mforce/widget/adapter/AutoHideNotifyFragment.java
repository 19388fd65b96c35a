package cn.rallatra.mforce.widget.adapter;

import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Starts hidden and is shown only while loader 20040 reports a count above zero; null or zero
 * hides it again. Results for 20048 are ignored here.
 */
public class AutoHideNotifyFragment extends NotifyButtonFragment {
    
    @Override
    protected final View loadView(View view, LayoutInflater inflater,
            ViewGroup container) {
        if (view == null) {
            view = super.loadView(view, inflater, container);
            setWidgetVisibility(View.GONE);
        }
        return view;
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
        case 20040:
            if (data == null) {
                setWidgetVisibility(View.GONE);
                break;
            }
            Integer num = (Integer) data ;
            if (num <= 0) {
                setWidgetVisibility(View.GONE);
            } else {
                getNotifyView().setDotMode(num);
                setWidgetVisibility(View.VISIBLE);
            }
            break;
        }
    }
    
    
}
