package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Edits a named text: a one-line name ("single_text") and its text over several lines
 * ("multi_text"). OK returns both, trimmed, under the same keys; the name may not be empty.
 */
public class TextFragment extends BaseFragment2 implements View.OnClickListener {

    private EditText singleEdit;
    private EditText multiEdit;

    public static TextFragment newInstance(String title, String singleText, String multiText) {
        TextFragment fragment = new TextFragment();
        fragment.setArguments(fillArguments(new Bundle(), title, singleText, multiText));
        return fragment;
    }

    protected static Bundle fillArguments(Bundle args, String title, String singleText, String multiText) {
        args.putString("title", title);
        args.putString("single_text", singleText);
        args.putString("multi_text", multiText);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_text_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ViewUtils.setTitle(view, args.getString("title", ""));
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        ViewUtils.setRightButton(view, this).setText(R.string.ok);
        singleEdit = (EditText) view.findViewById(R.id.single_text);
        multiEdit = (EditText) view.findViewById(R.id.multi_text);
        if (savedInstanceState == null) {
            singleEdit.setText(args.getString("single_text", ""));
            multiEdit.setText(args.getString("multi_text", ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
                String name = singleEdit.getText().toString().trim();
                if (name.length() == 0) {
                    showToast(R.string.multi_text_err_empty_name);
                } else {
                    onSave(name, multiEdit.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }

    /** OK with a name: returns the name and the text. */
    protected void onSave(String singleText, String multiText) {
        finishWithResult(resultOf(singleText, multiText));
    }

    protected static Intent resultOf(String singleText, String multiText) {
        return new Intent().putExtra("single_text", singleText).putExtra("multi_text", multiText);
    }
}
