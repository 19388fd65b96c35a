package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class EventTitleItem extends Widget {

    private View rootView;

    private TextView titleText;

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
                                  ViewGroup parent) {
        View rv = convertView;
        if (rv == null) {
            rootView = inflater.inflate(R.layout.event_title_text, parent, false);
            rv = rootView;
            titleText = (TextView) rv.findViewById(R.id.widget_text);
        }

        return rv;
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        String title = getWidgetContext().getAppConfig().getTitle();
        if (StringUtils.isEmpty(title)) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);

            ErrorHandler.displayText(getWidgetContext().getContext(), titleText, title);
            ViewUtils.setTextMode(titleText, ErrorHandler.getTextMode(title));
            ViewUtils.fixTextView(titleText);
        }
    }
}
