package cn.rallatra.android.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that a ListView can check: its checked state is that of the CheckBox handed to
 * setCheckBox.
 */
public class CheckableLayout extends RelativeLayout implements Checkable
{

    private CheckBox checkBox;

    public CheckableLayout(Context context)
    {
        super(context);
    }

    public CheckableLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CheckableLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setCheckBox(CheckBox checkBox)
    {
        this.checkBox = checkBox;
    }

    @Override
    public boolean isChecked()
    {
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked)
    {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public void toggle()
    {
        setChecked(!isChecked());
    }
}
