package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.ixdevan.sxyf.R;

/**
 * The "get verify code" button of the register and reset-password forms. Once the server has sent
 * a code (startCountDown), the button counts down the seconds until another may be asked for, and
 * the code's input field (inputView) takes the focus with the keyboard.
 */
public class GetVerifyCodeButton extends Button {

    private static final int WAIT_SECONDS = 60;

    View inputView;
    private CharSequence label;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (--secondsLeft <= 0) {
                reset();
            } else {
                showSecondsLeft();
                postDelayed(this, 1000L);
            }
        }
    };

    public GetVerifyCodeButton(Context context) {
        super(context);
    }

    public GetVerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The field the code goes into. */
    public final void setInputView(View inputView) {
        this.inputView = inputView;
    }

    /** A code was sent: wait before the next, and let the user type this one. */
    public final void startCountDown() {
        removeCallbacks(tick);
        if (label == null) {
            label = getText();
        }
        secondsLeft = WAIT_SECONDS;
        setEnabled(false);
        showSecondsLeft();
        postDelayed(tick, 1000L);
        if (inputView != null) {
            post(new VerifyCodeClickRunnable(this));
        }
    }

    /** The button may be pressed again, with its own label. */
    public final void reset() {
        removeCallbacks(tick);
        secondsLeft = 0;
        if (label != null) {
            setText(label);
        }
        setEnabled(true);
    }

    private void showSecondsLeft() {
        setText(getContext().getString(R.string.verify_code_wait, secondsLeft));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
