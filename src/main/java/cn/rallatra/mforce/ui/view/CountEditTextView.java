package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

/**
 * A text field with a counter below it: "12/100" characters of the allowed count; the field
 * takes no more than that.
 */
public class CountEditTextView extends LinearLayout implements TextWatcher {

    private EditText editText;
    private TextView countView;
    private int maxCount;

    public CountEditTextView(Context context) {
        super(context);
        init(context);
    }

    public CountEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.count_edit_text_view, this, true);
        editText = (EditText) findViewById(R.id.count_edit_input);
        countView = (TextView) findViewById(R.id.count_edit_count);
        editText.addTextChangedListener(this);
        updateCount();
    }

    public final EditText getEditText() {
        return editText;
    }

    public final void setHintText(CharSequence hint) {
        editText.setHint(hint);
    }

    /** At most this many characters; 0 for no limit and no counter. */
    public final void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        editText.setFilters(maxCount > 0 ? new InputFilter[] {new InputFilter.LengthFilter(maxCount)}
                : new InputFilter[0]);
        updateCount();
    }

    private void updateCount() {
        if (maxCount > 0) {
            countView.setText(getContext().getString(R.string.count_of_max, editText.length(), maxCount));
            countView.setVisibility(VISIBLE);
        } else {
            countView.setVisibility(GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCount();
    }
}
