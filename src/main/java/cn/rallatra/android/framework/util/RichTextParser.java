package cn.rallatra.android.framework.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits rich text into spans: {@code <a href="...">text</a>} gives a link,
 * {@code <img src="..." alt="..."/>} an image, everything else plain text. The entities
 * &amp;lt; &amp;gt; &amp;quot; and &amp;amp; are turned back into their characters.
 */
public final class RichTextParser
{

    private static final RichTextParser INSTANCE = new RichTextParser();

    private static final Pattern TAG = Pattern.compile(
            "<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a\\s*>|<img\\s([^>]*?)/?>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern ATTRIBUTE = Pattern.compile(
            "(\\w+)\\s*=\\s*[\"']([^\"']*)[\"']");

    public static RichTextParser getInstance()
    {
        return INSTANCE;
    }

    private RichTextParser()
    {
    }

    /**
     * The spans of text in order; an empty list for null or "".
     */
    public ArrayList<RichTextSpan> parse(String text)
    {
        ArrayList<RichTextSpan> spans = new ArrayList<RichTextSpan>();
        if (StringUtils.isEmpty(text)) {
            return spans;
        }
        Matcher matcher = TAG.matcher(text);
        int start = 0;
        while (matcher.find()) {
            if (matcher.start() > start) {
                addText(spans, text.substring(start, matcher.start()));
            }
            if (matcher.group(1) != null) {
                spans.add(new RichTextSpan(RichTextSpan.TYPE_LINK, unescape(matcher.group(2)),
                        unescape(matcher.group(1))));
            } else {
                String source = "";
                String alternative = "";
                Matcher attribute = ATTRIBUTE.matcher(matcher.group(3));
                while (attribute.find()) {
                    if ("src".equalsIgnoreCase(attribute.group(1))) {
                        source = unescape(attribute.group(2));
                    } else if ("alt".equalsIgnoreCase(attribute.group(1))) {
                        alternative = unescape(attribute.group(2));
                    }
                }
                spans.add(new RichTextSpan(RichTextSpan.TYPE_IMAGE, source, alternative));
            }
            start = matcher.end();
        }
        if (start < text.length()) {
            addText(spans, text.substring(start));
        }
        return spans;
    }

    private static void addText(ArrayList<RichTextSpan> spans, String text)
    {
        spans.add(new RichTextSpan(RichTextSpan.TYPE_TEXT, unescape(text), null));
    }

    private static String unescape(String text)
    {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&");
    }
}
