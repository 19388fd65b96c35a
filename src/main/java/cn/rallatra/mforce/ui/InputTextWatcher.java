package cn.rallatra.mforce.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a height or weight input to a number the record can hold: at most two digits after the
 * decimal point (the record compares hundredths), and no second point. Extra characters typed are
 * dropped again.
 */
final class InputTextWatcher implements TextWatcher {

    private static final int MAX_FRACTION_DIGITS = 2;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int point = text.indexOf('.');
        if (point < 0) {
            return;
        }
        int second = text.indexOf('.', point + 1);
        if (second >= 0) {
            s.delete(second, second + 1);
            return;
        }
        if (text.length() - point - 1 > MAX_FRACTION_DIGITS) {
            s.delete(point + 1 + MAX_FRACTION_DIGITS, text.length());
        }
    }
}
