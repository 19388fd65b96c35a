package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

/**
 * An editor with a hint and a byte limit, refusing an empty text with the toast.
 */
public class SingleLineFragment extends EditorFragment {

    public static SingleLineFragment newInstance(String title, String text, String hintText, String emptyTextToast,
            int maxByteLength, int lines) {
        SingleLineFragment fragment = new SingleLineFragment();
        Bundle args = new Bundle();
        fillArguments(args, title, text, 0, emptyTextToast, hintText, lines, maxByteLength, true);
        fragment.setArguments(args);
        return fragment;
    }
}
