/*
 * A TextView that shows a title immediately followed by a subtitle, each in its own resource
 * color, through one SpannableString.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;

public class CardContentView extends TextView {

	public CardContentView(Context context) {
		super(context);
	}

	public CardContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void setColoredText(String title, String subTitle) {
		// Null parts become empty, so the concatenation and the length-based span ranges below
		// never see null.
		if (title == null) {
			title = "";
		}
		if (subTitle == null) {
			subTitle = "";
		}
		
		String text = StringUtils.concat(new String[]{title, subTitle});
		// If both parts are empty, setText is skipped and the view keeps whatever text it showed
		// before.
		if (!StringUtils.isEmpty(text)) {
			Resources res = getResources();
			SpannableString ss = new SpannableString(text);
			// The title span covers 0 to title.length() and the subtitle span covers the rest. A
			// 2-character title in a 9-character text gives spans 0–2 and 2–9; an empty title
			// gives an empty first span.
			ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.widget_reply_count_text)), 0, title.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ss.setSpan(new ForegroundColorSpan(res.getColor(R.color.first_text_color)), title.length(), text.length(),
			        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			setText(ss);
		}
	}
}
