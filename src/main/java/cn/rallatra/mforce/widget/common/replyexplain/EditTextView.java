package cn.rallatra.mforce.widget.common.replyexplain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The multi-line text box of a reply or explanation.
 */
public class EditTextView extends EditText {

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditText() {
        return this;
    }
}
