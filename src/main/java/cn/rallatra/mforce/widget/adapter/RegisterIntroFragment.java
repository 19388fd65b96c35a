package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

/**
 * The head of a card page: the title of its message.
 */
public class RegisterIntroFragment extends BaseTextCard {

    @Override
    protected boolean isAutoHeight() {
        return true;
    }

    @Override
    protected void onMessage(WidgetDataHolder data) {
        String title = data.getMsgData().getTitle();
        setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        setText(title);
    }
}
