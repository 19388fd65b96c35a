package cn.rallatra.mforce.widget.common.imfooter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import cn.ixdevan.sxyf.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emotion codes of a text ("[e01]" ... "[e08]", as the footer's emotion panel types
 * them) as their pictures.
 */
public final class EmotionParser {

    static final int[] EMOTIONS = {
            R.drawable.emotion_01, R.drawable.emotion_02, R.drawable.emotion_03, R.drawable.emotion_04,
            R.drawable.emotion_05, R.drawable.emotion_06, R.drawable.emotion_07, R.drawable.emotion_08
    };

    private static final Pattern CODE = Pattern.compile("\\[e0([1-8])\\]");

    private static EmotionParser instance;

    private final Context context;

    private EmotionParser(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EmotionParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionParser(context);
        }
        return instance;
    }

    /**
     * The code that stands for emotion number index (0 based).
     */
    static String codeOf(int index) {
        return "[e0" + (index + 1) + "]";
    }

    public CharSequence parse(String text) {
        SpannableString result = new SpannableString(text);
        Matcher matcher = CODE.matcher(text);
        int size = context.getResources().getDimensionPixelSize(R.dimen.emotion_size);
        while (matcher.find()) {
            Drawable drawable = context.getResources().getDrawable(EMOTIONS[Integer.parseInt(matcher.group(1)) - 1]);
            drawable.setBounds(0, 0, size, size);
            result.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
