/*
 * A badge that shows a number, a plain dot, or nothing. By default the constructor inflates its
 * own inner layout. When the first styled attribute is false, the children come from the XML the
 * badge is declared in, and onFinishInflate looks them up. Both paths end in findViews, which the
 * setters rely on for countView and circleView.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

public class NotifyNumberView extends LinearLayout {

    private TextView countView;

    /**
     * True when the constructor inflated the inner layout, in which case onFinishInflate skips the
     * lookup.
     */
    private boolean inflated;

    private ImageView circleView;

    public NotifyNumberView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public NotifyNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void findViews() {
        countView = (TextView) findViewById(R.id.count);
        circleView = (ImageView) findViewById(R.id.circle);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NotifyNumberView);
        // Index 0 of the NotifyNumberView styleable. With no attrs, as from the one-argument
        // constructor, the default true applies and the inner layout is inflated.
        inflated = ta.getBoolean(0, true);
        if (!inflated) {
            // views come from the layout and are looked up in onFinishInflate
            ta.recycle();
        } else {
            // Indices 1 to 3 give an optional replacement inner layout and optional drawables for
            // the count background and the dot.
            int innerId = ta.getResourceId(1, R.layout.notify_number_view_inner);
            Drawable countBg = ta.getDrawable(2);
            Drawable circleBg = ta.getDrawable(3);
            // The array is recycled before inflating; the drawables were already read out, so they
            // stay usable.
            ta.recycle();

            // Inflating with this view as root attaches the inner views directly, so findViews can
            // find them at once.
            inflate(context, innerId, this);
            findViews();
            if (countBg != null) {
                countView.setBackgroundDrawable(countBg);
            }
            if (circleBg != null) {
                circleView.setImageDrawable(circleBg);
            }
        }
    }

    /**
     * 0 hides the badge, and a negative number shows only the dot. 1 to 99 show the digits, and
     * anything above 99, such as 150, shows three dots.
     */
    public final void setNumber(int number) {
        if (number == 0) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            if (number < 0) {
                circleView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
            } else {
                circleView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);

                if (number <= 99) {
                    countView.setText(String.valueOf(number));
                } else {
                    countView.setText("...");
                }
            }
        }
    }

    public final void setCountBackground(Drawable countBg) {
        if (countView != null) {
            countView.setBackgroundDrawable(countBg);
        }
    }

    /**
     * Any non-zero value shows the dot and hides the count; 0 hides the whole badge.
     */
    public final void setDotMode(final int dotMode) {
        if (dotMode == 0) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            countView.setVisibility(View.GONE);
            circleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!inflated) {
            findViews();
        }
    }
}
