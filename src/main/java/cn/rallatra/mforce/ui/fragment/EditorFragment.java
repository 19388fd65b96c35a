package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.TextLengthFilter;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Edits one text. The title bar shows "title" with back and OK; OK (onSave) returns the trimmed
 * text as the "text" extra, or shows the empty-text toast when the text is empty and one is set
 * ("empty_text_toast_res_id" or "empty_text_toast"). "lines" sets the field's lines, "hint_text"
 * its hint and "maxByteLength" its limit, counted in bytes unless "byte_length" is false.
 */
public class EditorFragment extends BaseFragment2 implements View.OnClickListener {

    private EditText editText;

    public static EditorFragment newInstance(String title, String text, int emptyTextToastResId, int maxByteLength) {
        return newDefaultInstance(title, text, emptyTextToastResId, null, null, 1, maxByteLength, true);
    }

    public static EditorFragment newDefaultInstance(String title, String text, int emptyTextToastResId,
            String emptyTextToast, String hintText, int lines, int maxByteLength, boolean byteLength) {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        fillArguments(args, title, text, emptyTextToastResId, emptyTextToast, hintText, lines, maxByteLength, byteLength);
        fragment.setArguments(args);
        return fragment;
    }

    protected static void fillArguments(Bundle args, String title, String text, int emptyTextToastResId,
            String emptyTextToast, String hintText, int lines, int maxByteLength, boolean byteLength) {
        args.putString("title", title);
        args.putString("text", text);
        args.putInt("empty_text_toast_res_id", emptyTextToastResId);
        args.putString("empty_text_toast", emptyTextToast);
        args.putString("hint_text", hintText);
        args.putInt("lines", lines);
        args.putInt("maxByteLength", maxByteLength);
        args.putBoolean("byte_length", byteLength);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ViewUtils.setTitle(view, args.getString("title", ""));
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        ViewUtils.setRightButton(view, this).setText(R.string.ok);

        editText = (EditText) view.findViewById(R.id.edit);
        int lines = args.getInt("lines", 1);
        if (lines > 1) {
            editText.setSingleLine(false);
            editText.setLines(lines);
        } else {
            editText.setSingleLine(true);
        }
        editText.setHint(args.getString("hint_text"));
        int maxLength = args.getInt("maxByteLength", 0);
        if (maxLength > 0) {
            InputFilter filter;
            if (args.getBoolean("byte_length", true)) {
                TextLengthFilter byteFilter = new TextLengthFilter(getActivity());
                byteFilter.setMaxLength(maxLength);
                filter = byteFilter;
            } else {
                filter = new InputFilter.LengthFilter(maxLength);
            }
            editText.setFilters(new InputFilter[] {filter});
        }
        if (savedInstanceState == null) {
            String text = args.getString("text");
            editText.setText(text == null ? "" : text);
            editText.setSelection(editText.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                onSave();
                break;
            default:
                break;
        }
    }

    /** OK: returns the text, unless it is empty and must not be. */
    protected void onSave() {
        String text = getInputText().toString().trim();
        if (text.length() == 0 && !isInputOptional()) {
            showEmptyTextToast();
        } else {
            finishWithResult(new Intent().putExtra("text", text));
        }
    }

    protected final EditText getEditText() {
        return editText;
    }

    protected final CharSequence getInputText() {
        return editText.getText();
    }

    /** Empty input is accepted unless an empty-text toast is set. */
    protected final boolean isInputOptional() {
        Bundle args = getArguments();
        return args == null || (args.getInt("empty_text_toast_res_id", 0) == 0
                && TextUtils.isEmpty(args.getString("empty_text_toast")));
    }

    protected final void showEmptyTextToast() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        int res = args.getInt("empty_text_toast_res_id", 0);
        if (res != 0) {
            showToast(res);
        } else if (!TextUtils.isEmpty(args.getString("empty_text_toast"))) {
            showToast(args.getString("empty_text_toast"));
        }
    }

    /**
     * Tells the user what to enter: the message as a toast and, when given, the field's hint
     * (the hint argument stays otherwise).
     */
    protected final void showHint(CharSequence message, CharSequence inputHint) {
        if (message != null && message.length() > 0) {
            showToast(message);
        }
        if (inputHint != null && editText != null) {
            editText.setHint(inputHint);
        }
    }
}
