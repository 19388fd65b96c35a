package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

/**
 * Edits a text of an organisation and returns it: mode 1 takes one line, mode 2 several; a
 * required text may not be left empty.
 */
public class OrganizationTextFragment extends EditorFragment {

    public static OrganizationTextFragment newInstance(String text) {
        return newInstance(null, text, 1, null, false);
    }

    public static OrganizationTextFragment newInstance(String title, String text, int mode, String hintText,
            boolean required) {
        OrganizationTextFragment fragment = new OrganizationTextFragment();
        Bundle args = new Bundle();
        fillArguments(args, title, text, required ? cn.ixdevan.sxyf.R.string.org_text_err_empty : 0, null,
                hintText, mode == 2 ? 5 : 1, mode == 2 ? 400 : 32, true);
        fragment.setArguments(args);
        return fragment;
    }
}
