package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

/**
 * A widget whose value the user edits in one editor view. The editor is locked on a read-only
 * page; a required value is checked on submit.
 */
public abstract class EditableWidget extends Widget {

    private boolean validated;

    public abstract String getValue();

    protected final void bindView(View editor) {
        editor.setEnabled(!ActionRouter.isReadOnly(getWidgetContext()));
    }

    protected boolean isValid() {
        return !ActionRouter.isRequired(getProperty()) || !StringUtils.isEmpty(getValue());
    }

    /**
     * Accepts the current value; subclasses call it once their own checks pass.
     */
    public void onValidate() {
        validated = true;
    }

    @Override
    protected boolean onTaskDone(WidgetDataHolder holder, boolean validate) {
        if (!validate) {
            return true;
        }
        validated = false;
        onValidate();
        if (!validated) {
            ActionRouter.showRequiredHint(getProperty(), getWidgetContext());
        }
        return validated;
    }
}
