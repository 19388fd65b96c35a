package cn.rallatra.mforce.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rich text flattened to plain text: links give their text, images their alternative text,
 * entities their characters; anything that isn't a link or an image stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class RichTextExtractorTest {

    @Test
    public void linksAndImagesFlattenToTheirShownText() {
        assertEquals("Hi Tom [smile] & bye",
                RichTextExtractor.getRichText(
                        "Hi <a href=\"http://x/1?a=1&amp;b=2\">Tom</a> <img src=\"s.png\" alt=\"[smile]\"/> &amp; bye"));
    }

    @Test
    public void otherMarkupStaysAsText() {
        assertEquals("a <b>c</b> <a>d", RichTextExtractor.getRichText("a <b>c</b> <a>d"));
        assertEquals("x  y", RichTextExtractor.getRichText("x <IMG SRC='p.png'> y"));
    }

    @Test
    public void emptyTextHasNoRichText() {
        assertNull(RichTextExtractor.getRichText(""));
        assertNull(RichTextExtractor.getRichText(null));
    }
}
