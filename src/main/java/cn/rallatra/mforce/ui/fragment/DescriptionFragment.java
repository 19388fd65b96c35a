package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

/**
 * Edits a product's description text. OK returns the text with the product's "desc" (its type)
 * and, where given, "product_id" and "single_submit_data", for the caller to submit.
 */
public class DescriptionFragment extends EditorFragment {

    private static final String[] RESULT_KEYS = {"desc", "product_id", "single_submit_data"};

    public static DescriptionFragment newInstance(String title, String text, int emptyTextToastResId,
            String emptyTextToast, String hintText, String productDesc, int lines, int maxByteLength,
            boolean byteLength) {
        return fill(new DescriptionFragment(), title, text, emptyTextToastResId, emptyTextToast, hintText, lines,
                maxByteLength, byteLength, productDesc, null, null);
    }

    static <F extends DescriptionFragment> F fill(F fragment, String title, String text, int emptyTextToastResId,
            String emptyTextToast, String hintText, int lines, int maxByteLength, boolean byteLength,
            String productDesc, String productId, String submitData) {
        Bundle args = new Bundle();
        fillArguments(args, title, text, emptyTextToastResId, emptyTextToast, hintText, lines, maxByteLength, byteLength);
        args.putString("desc", productDesc);
        args.putString("product_id", productId);
        args.putString("single_submit_data", submitData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onSave() {
        String text = getInputText().toString().trim();
        if (text.length() == 0 && !isInputOptional()) {
            showEmptyTextToast();
            return;
        }
        Intent data = new Intent().putExtra("text", text);
        for (String key : RESULT_KEYS) {
            String value = getArguments().getString(key);
            if (value != null) {
                data.putExtra(key, value);
            }
        }
        finishWithResult(data);
    }
}
