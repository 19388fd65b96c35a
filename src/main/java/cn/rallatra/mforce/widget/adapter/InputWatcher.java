package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

final class InputWatcher implements TextWatcher {

    final QuestionInputItem owner;

    InputWatcher(QuestionInputItem owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (owner.prefilled) {
            owner.prefilled = false;
        } else {
            owner.edited = true;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
    }
}
