package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

/**
 * A one-line editor that shows the hint while empty and refuses an empty text with the toast;
 * the limit counts bytes or, without byteLength, characters.
 */
public class HintedTextFragment extends EditorFragment {

    public static HintedTextFragment newInstance(String title, String text, String emptyTextToast,
            String hintText, int maxByteLength, boolean byteLength) {
        HintedTextFragment fragment = new HintedTextFragment();
        Bundle args = new Bundle();
        fillArguments(args, title, text, 0, emptyTextToast, hintText, 1, maxByteLength, byteLength);
        fragment.setArguments(args);
        return fragment;
    }
}
