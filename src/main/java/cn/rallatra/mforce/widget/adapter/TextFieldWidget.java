package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;
import cn.ixdevan.sxyf.R;

/**
 * A one-line text field bound to the field of the message that its node's "key" names: the
 * subject ("title") or else the content, unless a subclass picks another.
 */
public class TextFieldWidget extends Widget {

    private EditText input;
    private boolean edited;

    private boolean isTitle() {
        return "title".equals(getProperty().getString("key"));
    }

    protected String getFieldText(MqttMessage msg) {
        return isTitle() ? msg.getTitle() : msg.getContent();
    }

    protected void setFieldText(MqttMessage msg, String text) {
        if (isTitle()) {
            msg.setTitle(text);
        } else {
            msg.setContent(text);
        }
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_text_field, container, false);
            input = (EditText) view.findViewById(R.id.widget_input_text);
            String hint = ActionRouter.getHint(getProperty());
            input.setHint(StringUtils.isEmpty(hint) ? ActionRouter.getTitle(getProperty()) : hint);
            input.setEnabled(!ActionRouter.isReadOnly(getWidgetContext()));
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    edited = true;
                }
            });
        }
        return view;
    }

    @Override
    protected void onMessage(WidgetDataHolder data) {
        String text = getFieldText(data.getMsgData());
        input.setText(text != null ? text : "");
        edited = false;
    }

    @Override
    protected boolean onTaskDone(WidgetDataHolder data, boolean validate) {
        String text = input.getText().toString();
        if (validate && ActionRouter.isRequired(getProperty()) && StringUtils.isEmpty(text.trim())) {
            ActionRouter.showRequiredHint(getProperty(), getWidgetContext());
            return false;
        }
        setFieldText(data.getMsgData(), text);
        return true;
    }

    @Override
    protected boolean isDetachable() {
        return edited;
    }

    @Override
    protected boolean isCustomBackHandled() {
        return input != null && input.length() > 0;
    }
}
