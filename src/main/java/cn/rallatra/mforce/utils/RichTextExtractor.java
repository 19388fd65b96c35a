/*
 * Turns rich text into a plain string by parsing it into spans and joining each span's text, or
 * the value of type 2 spans. The branch for SDK 11 and up and the branch for older versions run
 * the same steps.
 */
package cn.rallatra.mforce.utils;

import android.os.Build;

import cn.rallatra.android.framework.util.RichTextParser;
import cn.rallatra.android.framework.util.RichTextSpan;

import java.util.ArrayList;

public final class RichTextExtractor
{

    public static String getRichText(String s)
    {
        // Stays null when parsing yields a null or empty span list.
        String s1 = null;
        if (Build.VERSION.SDK_INT >= 11)
        {
            ArrayList<RichTextSpan> arraylist = RichTextParser.getInstance().parse(s);
            if (arraylist != null && !arraylist.isEmpty())
            {
                StringBuilder stringbuilder = new StringBuilder();
                for (RichTextSpan span : arraylist)
                {
                    // Spans of type 2 contribute their value instead of their text.
                    if (2 == span.type)
                    {
                        stringbuilder.append(span.value);
                        continue;
                    }
                    stringbuilder.append(span.text);
                }
                // For example, a span that is not type 2 with text "Hi " followed by a type 2 span
                // with value "X" gives "Hi X".
                s1 = stringbuilder.toString();
            }
        } else
        {
            ArrayList<RichTextSpan> arraylist1 = RichTextParser.getInstance().parse(s);
            if (arraylist1 != null && !arraylist1.isEmpty())
            {
                StringBuilder stringbuilder1 = new StringBuilder();
                for (RichTextSpan span : arraylist1)
                {
                    if (2 == span.type)
                    {
                        stringbuilder1.append(span.value);
                        continue;
                    }
                    stringbuilder1.append(span.text);
                }
                s1 = stringbuilder1.toString();
            }
        }
        return s1;
    }
}
