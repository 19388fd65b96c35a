/*
 * An OptionsBar variant that, once the options panel is set, keeps references to the like, reply
 * and share buttons and to the share container found inside that panel; clicks fall through to the
 * base toggle.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.ixdevan.sxyf.R;

public class MFOptionsBar extends OptionsBar {

    private View shareView;

    private Button shareButton;

    private Button likeButton;

    private Button replyButton;

    public MFOptionsBar(Context context) {
        super(context);
    }

    public MFOptionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MFOptionsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public final void setOptionsView(final View view) {
        super.setOptionsView(view);
        // This runs from OptionsBar.onFinishInflate, so the lookups happen after inflation; the
        // casts require the like, reply and share ids to be Buttons.
        likeButton = (Button)view.findViewById(R.id.like);
        replyButton = (Button)view.findViewById(R.id.reply);
        shareView = view.findViewById(R.id.share_view);
        shareButton = (Button)view.findViewById(R.id.share);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
