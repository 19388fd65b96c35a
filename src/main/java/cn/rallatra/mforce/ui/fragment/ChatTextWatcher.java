package cn.rallatra.mforce.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the chat's draft as changed, so that onPause saves it.
 */
final class ChatTextWatcher implements TextWatcher {
    private final ChatFragment fragment;

    ChatTextWatcher(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.draftDirty = true;
    }
}
