package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ixdevan.sxyf.R;

/**
 * A search field with a clear button. Its listener hears each change of the trimmed text, and a
 * clear when the text becomes empty.
 */
public class SearchBarView extends LinearLayout implements TextWatcher, View.OnClickListener {

    private EditText inputView;
    private View clearButton;
    private SearchBarListener listener;
    private String query = "";

    public SearchBarView(Context context) {
        super(context);
        init(context);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_bar_view, this, true);
        inputView = (EditText) findViewById(R.id.search_keyword);
        clearButton = findViewById(R.id.search_clear);
        inputView.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(View.GONE);
    }

    public final void setSearchListener(SearchBarListener listener) {
        this.listener = listener;
    }

    public final EditText getInputView() {
        return inputView;
    }

    /** The current search text, trimmed; "" when there is none. */
    public final String getQuery() {
        return query;
    }

    /** Empties the field; the listener hears the clear. */
    public final void clearSearch() {
        inputView.setText("");
    }

    @Override
    public void onClick(View v) {
        clearSearch();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        if (text.equals(query)) {
            return;
        }
        query = text;
        if (listener != null) {
            if (text.length() == 0) {
                listener.onSearchCleared();
            } else {
                listener.onSearchQueryChanged(text);
            }
        }
    }
}
