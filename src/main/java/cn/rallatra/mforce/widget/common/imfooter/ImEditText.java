package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text input of the IM footer.
 */
public class ImEditText extends EditText {

    public ImEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
