/*
 * A toast-like bar that shows a message in an inflated text view and can fade itself out. show
 * makes it visible at once, and fadeOut runs a delayed alpha animation.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

public class CustomToastView extends LinearLayout {
    private TextView messageView;

    public CustomToastView(Context context) {
        super(context);
        init(context);
    }

    public CustomToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.custom_toast, this);
        messageView = (TextView) findViewById(R.id.text);
    }

    /**
     * Only acts while visible. It waits 1.5 s, then fades to fully transparent over 1 s. fillAfter
     * keeps it transparent, though its visibility stays VISIBLE.
     */
    public final void fadeOut() {
        if (getVisibility() == View.VISIBLE) {
            clearAnimation();
            Animation anim = new AlphaAnimation(1.0f, 0.f);
            anim.setDuration(1000);
            anim.setRepeatCount(0);
            anim.setStartOffset(1500);
            setAnimation(anim);
            anim.setFillAfter(true);
            anim.startNow();
        }
    }

    public final void show(String message) {
        setVisibility(View.VISIBLE);
        messageView.setText(message);
    }
}
