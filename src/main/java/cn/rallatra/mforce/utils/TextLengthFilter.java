package cn.rallatra.mforce.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import cn.ixdevan.sxyf.R;

/**
 * Keeps text within a maximum number of characters and tells the user when input was cut.
 */
public final class TextLengthFilter implements InputFilter
{

    private final Context context;

    private int maxLength = Integer.MAX_VALUE;

    public TextLengthFilter(Context context)
    {
        this.context = context;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend)
    {
        int room = maxLength - (dest.length() - (dend - dstart));
        if (room >= end - start) {
            return null;
        }
        Toast.makeText(context, context.getString(R.string.text_length_limit, maxLength),
                Toast.LENGTH_SHORT).show();
        if (room <= 0) {
            return "";
        }
        int cut = start + room;
        // never split a surrogate pair
        if (Character.isHighSurrogate(source.charAt(cut - 1))) {
            cut--;
            if (cut == start) {
                return "";
            }
        }
        return source.subSequence(start, cut);
    }
}
