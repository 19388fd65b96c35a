package cn.rallatra.mforce.widget.adapter;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A form row that picks a date. The date goes into the message as the time answer named by the
 * property's "key" ("start" unless said otherwise). A picked date is offered to the ancestors
 * (handleEvent) before it is taken.
 */
public class DateWidget extends BaseFormWidget implements DateItem, DatePickerDialog.OnDateSetListener {

    private Date date;
    private Date pending;
    private boolean edited;

    @Override
    public final Date getDate() {
        return date;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setSummary(String summary) {
        setValueText(summary);
    }

    protected String getKey() {
        String key = getProperty().getString("key");
        return key != null ? key : "start";
    }

    protected boolean isDateAllowed(Date date) {
        return true;
    }

    /**
     * A widget with the range rule takes no day before today.
     */
    protected static boolean isAllowedIn(DateWidget widget, Date date) {
        if (!widget.isRangeEnabled()) {
            return true;
        }
        Calendar today = Calendar.getInstance();
        DateUtils.normalize(today);
        return !date.before(today.getTime());
    }

    protected boolean isRangeEnabled() {
        return false;
    }

    protected String formatDate(Date date) {
        return DateUtils.formatDate(date);
    }

    /**
     * Takes the picked date when the ancestors accept it from the source.
     */
    protected boolean checkValue(Widget source) {
        if (!dispatchEvent(source, pending)) {
            return false;
        }
        date = pending;
        setSummary(formatDate(date));
        edited = true;
        return true;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        new DatePickerDialog(v.getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        DateUtils.normalize(calendar);
        Date picked = calendar.getTime();
        if (!isDateAllowed(picked)) {
            ActionRouter.showToast(getWidgetContext(), R.string.widget_date_not_allowed);
            return;
        }
        pending = picked;
        checkValue(this);
        pending = null;
    }

    @Override
    protected void onMessage(WidgetDataHolder data) {
        AnswerData answer = findAnswer(data.getMsgData(), getKey());
        date = answer != null ? DateUtils.parseDate(answer.getValue()) : null;
        setSummary(date != null ? formatDate(date) : null);
        edited = false;
    }

    @Override
    protected boolean onTaskDone(WidgetDataHolder data, boolean validate) {
        if (validate && date == null && ActionRouter.isRequired(getProperty())) {
            ActionRouter.showRequiredHint(getProperty(), getWidgetContext());
            return false;
        }
        MqttMessage message = data.getMsgData();
        List<AnswerData> answers = message.getTimes() != null ? new ArrayList<AnswerData>(message.getTimes())
                : new ArrayList<AnswerData>();
        AnswerData answer = findAnswer(message, getKey());
        if (answer != null) {
            answers.remove(answer);
        }
        if (date != null) {
            answer = new AnswerData();
            answer.setType(getKey());
            answer.setValue(DateUtils.formatDate(date));
            answers.add(answer);
        }
        message.setTimes(answers);
        return true;
    }

    @Override
    protected boolean isDetachable() {
        return edited;
    }

    @Override
    protected boolean isCustomBackHandled() {
        return date != null;
    }

    private static AnswerData findAnswer(MqttMessage message, String key) {
        List<AnswerData> answers = message != null ? message.getTimes() : null;
        if (answers != null) {
            for (AnswerData answer : answers) {
                if (key.equals(answer.getType())) {
                    return answer;
                }
            }
        }
        return null;
    }
}
