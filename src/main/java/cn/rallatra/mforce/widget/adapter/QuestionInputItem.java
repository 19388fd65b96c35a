package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class QuestionInputItem extends Widget {

    private EditText inputView;

    private TextView titleView;

     boolean prefilled = false;

     boolean edited = false;

    @Override
    protected final boolean isDetachable() {
        return this.edited;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
                                  ViewGroup parent) {
        View rv = convertView;
        if (rv == null) {
            rv = inflater.inflate(R.layout.event_guide, parent, false);

            titleView = (TextView) rv.findViewById(R.id.section_title);
            inputView = (EditText) rv.findViewById(R.id.widget_multi_input_text);
            inputView.setSaveEnabled(false);

            PropertyBag bag = getProperty();
            String hint = ActionRouter.getHint(bag);
            if (StringUtils.isEmpty(hint)) {
                hint = ActionRouter.getTitle(bag);
            }
            inputView.setHint(hint != null ? hint : "");

            inputView.addTextChangedListener(new InputWatcher(this));

            WidgetContext ctx = getWidgetContext();
            Bundle args = ctx.getArgs();
            if (null != args && args.containsKey("question_data")) {
                String payload = args.getString("question_data");
                if (!StringUtils.isEmpty(payload)) {
                    MqttMessage msg = MqttMessage.parse(payload);
                    if (null != msg) {
                        prefilled = true;
                        String finalAnswer = getAnswerText(msg);
                        inputView.setText(finalAnswer != null ? finalAnswer
                                : "");
                    }
                }
            }

            String title = ActionRouter.getTitle(getProperty());
            titleView.setText(title != null ? title : "");
        }

        return rv;
    }

    protected String getAnswerText(MqttMessage msg) {
        return msg.getExtension();
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder h, boolean create) {
        String text = inputView.getText().toString().trim();

        if (create && StringUtils.isEmpty(text)) {
            if (ActionRouter.isRequired(getProperty())) {
                WidgetContext ctx = getWidgetContext();
                Context context = ctx.getContext();

                CharSequence hint = inputView.getHint();
                ActionRouter.showToast(ctx, hint != null && hint.length() > 0 ? hint
                        : context.getString(R.string.widget_text_empty));
                return false;
            }
        }

        setAnswer(text, h.getMsgData());

        return true;
    }

    protected void setAnswer(String answer, MqttMessage msg) {
        msg.setExtension(answer);
    }

    @Override
    protected final boolean isCustomBackHandled() {
        return true;
    }

    @Override
    protected final void onMessage(WidgetDataHolder h) {
        MqttMessage msg = h.getMsgData();

        if (null == msg) {
            return;
        }

        prefilled = true;
        String finalAnswer = getAnswerText(msg);
        inputView.setText(finalAnswer != null ? finalAnswer : "");
    }

}
