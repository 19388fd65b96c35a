package cn.rallatra.mforce.widget.adapter;

import android.text.TextUtils;
import android.view.View;

import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The people a card page's message is for, by name.
 */
public class RegisterFragment extends BaseTextCard {

    @Override
    protected boolean isAutoHeight() {
        return true;
    }

    @Override
    protected void onMessage(WidgetDataHolder data) {
        List<ContactItem> items = data.getMsgData().getItems();
        List<String> names = new ArrayList<String>();
        if (items != null) {
            for (ContactItem item : items) {
                if (item.getName() != null) {
                    names.add(item.getName());
                }
            }
        }
        setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        setText(TextUtils.join(", ", names));
    }
}
