package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;
import cn.ixdevan.sxyf.R;

/**
 * A form row whose value is picked from a list on another screen. Subclasses open the picker on a
 * tap, show the pick with setValueText and set modified when the user changed it.
 */
public abstract class ListWidget extends BaseFormWidget {

    /**
     * Set by subclasses once the user picked a value.
     */
    protected boolean modified;

    private View listView;

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = super.loadView(view, inflater, container);
            listView = view;
            TextView value = (TextView) view.findViewById(R.id.widget_form_item_value);
            if (value != null) {
                value.setSingleLine(!isMultiValue());
            }
        }
        return view;
    }

    /**
     * The view that shows the picked values.
     */
    protected final View getListView() {
        return listView;
    }

    protected boolean isRequired() {
        return ActionRouter.isRequired(getProperty());
    }

    /**
     * A row of several values shows them on several lines.
     */
    protected boolean isMultiValue() {
        return false;
    }

    /**
     * The property's hint, or "please fill in" with its title.
     */
    protected final String getRequiredTip() {
        String hint = ActionRouter.getHint(getProperty());
        if (!StringUtils.isEmpty(hint)) {
            return hint;
        }
        Context context = getWidgetContext().getContext();
        String title = ActionRouter.getTitle(getProperty());
        return context.getString(R.string.please_select_fmt, title != null ? title : "");
    }

    /**
     * Extra arguments the property gives the picker.
     */
    protected final String getSelectExtra() {
        return getProperty().getString("selectExtra");
    }

    @Override
    protected boolean isDetachable() {
        return modified;
    }

    @Override
    protected boolean isCustomBackHandled() {
        return !StringUtils.isEmpty(getValueText());
    }

    @Override
    protected boolean onTaskDone(WidgetDataHolder holder, boolean validate) {
        if (validate && isRequired() && !isCustomBackHandled()) {
            ActionRouter.showToast(getWidgetContext(), getRequiredTip());
            return false;
        }
        return true;
    }
}
