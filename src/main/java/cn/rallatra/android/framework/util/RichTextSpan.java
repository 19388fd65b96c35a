package cn.rallatra.android.framework.util;

/**
 * One piece of parsed rich text: plain text, a link (text shown, value the address) or an image
 * (value its alternative text, text its source).
 */
public final class RichTextSpan
{

    public static final int TYPE_TEXT = 0;

    public static final int TYPE_LINK = 1;

    public static final int TYPE_IMAGE = 2;

    public final int type;

    public final String text;

    public final String value;

    public RichTextSpan(int type, String text, String value)
    {
        this.type = type;
        this.text = text;
        this.value = value;
    }
}
