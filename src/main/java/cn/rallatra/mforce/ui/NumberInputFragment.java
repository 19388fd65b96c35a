/*
 * Editor fragment whose text field takes phone-class input; newInstance passes every editor
 * argument to EditorFragment.fillArguments.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import cn.rallatra.mforce.ui.fragment.EditorFragment;
import cn.rallatra.mforce.utils.ErrorHandler;

/**
 * 数字输入
 */
public final class NumberInputFragment extends EditorFragment {

    public static NumberInputFragment newInstance(String value, String prompt, int index, String note, String defValue, int maxLength, int type, boolean flag) {
        final NumberInputFragment fragment = new NumberInputFragment();
        final Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        fillArguments(arguments, value, prompt, index, note, defValue, maxLength, type, flag);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText editText = getEditText();
        ErrorHandler.setupInput(editText);
        // Set after ErrorHandler.setupInput, so this input type wins if that call sets one. The
        // phone class brings up a dial-pad keyboard, which also allows characters such as + * #.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
