/*
 * Shows a reply count and a praise count with a praised or not-praised icon, hiding each part when
 * its count is empty. Child views are looked up in onFinishInflate, so setCounts must come after
 * inflation.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;

public class CountView extends LinearLayout {
	private TextView replyCountView;
	private ImageView praiseStateView;
	private TextView praiseCountView;

	public CountView(Context context) {
		super(context);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setCounts(String replyCount,
							    boolean praised,
							    String praiseCount) {
		// An empty or null reply count hides the reply view instead of showing an empty label.
		if (!StringUtils.isEmpty(replyCount)) {
			replyCountView.setVisibility(View.VISIBLE);
			replyCountView.setText(replyCount);
		} else {
			replyCountView.setVisibility(View.GONE);
		}

		// Without a praise count, both the praise icon and its count are hidden and the praised
		// flag is ignored.
		if (!StringUtils.isEmpty(praiseCount)) {
			praiseCountView.setVisibility(View.VISIBLE);
			praiseCountView.setText(praiseCount);
			praiseStateView.setVisibility(View.VISIBLE);
			// Praised picks the praise drawable and praise color. Otherwise the other drawable is
			// used with the reply-count color, so an unpraised count matches the reply count's
			// color.
			if (praised) {
				praiseStateView.setBackgroundResource(R.drawable.praise);
				praiseCountView.setTextColor(getResources().getColor(R.color.praise_count_color));
			} else {
				praiseStateView.setBackgroundResource(R.drawable.praise2);
				praiseCountView.setTextColor(getResources().getColor(R.color.widget_reply_count_text));
			}
		} else {
			praiseStateView.setVisibility(View.GONE);
			praiseCountView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		replyCountView = (TextView) findViewById(R.id.widget_reply_count);
		praiseCountView = (TextView) findViewById(R.id.widget_praise_count);
		praiseStateView = (ImageView) findViewById(R.id.widget_praise_state);
	}
}
