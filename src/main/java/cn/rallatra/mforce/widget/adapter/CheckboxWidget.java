/*
 * Maps a checkbox row onto the child count in the widget's message data. loadView inflates the row
 * once, shows the title from the property bag and starts the box checked. onMessage unchecks it
 * when the incoming count is -100 or lower. Unless the widget context is read-only, onTaskDone
 * writes the box back as -10000 when unchecked or null when checked. The checkBox field is set
 * only in loadView, so onMessage does nothing until a view has been loaded.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class CheckboxWidget extends Widget {
    private CheckBox checkBox;
    private View childContainer;

    @Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup parent) {
        // A recycled view is returned untouched, so the fields keep pointing at the views from the
        // first inflation.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.widget_checkbox, parent, false);
            childContainer = contentView.findViewById(R.id.widget_child_container);

            PropertyBag pb = getProperty();
            String title = ActionRouter.getTitle(pb);

            TextView titleText = (TextView) contentView.findViewById(R.id.widget_form_item_key);

            titleText.setText(title);
            checkBox = (CheckBox) contentView.findViewById(R.id.widget_form_item_ckb);
            // Checked is the starting state; onMessage can clear it afterwards.
            checkBox.setChecked(true);
        }

        return contentView;
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        if (checkBox != null) {
            MqttMessage msgData = data.getMsgData();
            if (msgData != null) {
                Integer count = msgData.getChildCount();
                // Example: a null count leaves the box checked, while a stored -10000 satisfies
                // -100 >= count and unchecks it, so the value written by onTaskDone reads back as
                // unchecked.
                if (count != null && (-100 >= count.intValue())) {
                    checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder data, boolean shouldValidate) {
        if (!ActionRouter.isReadOnly(getWidgetContext())) {
            MqttMessage msg = data.getMsgData();
            boolean checked = checkBox.isChecked();
            if (!checked) {
                msg.setChildCount(Integer.valueOf(-10000));
            } else {
                msg.setChildCount((Integer) null);
            }
        }

        return true;
    }

    @Override
    protected final View getDividerTarget() {
        return childContainer;
    }

}
