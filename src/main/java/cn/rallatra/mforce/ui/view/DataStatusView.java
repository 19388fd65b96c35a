/*
 * Displays a "receiving data" bar with a spinning icon. showProgress and hideProgress do not
 * change the view directly. They clear pending requests and send message 1 or 0 to a Handler, so
 * the latest request wins and the change runs on the looper of the thread that created the view.
 * All instances share one static DataStatusManager. Views register with it when attached to a
 * window and unregister when detached, and stopAll releases it.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

public class DataStatusView extends LinearLayout implements Handler.Callback {
    /**
     * Shared by every instance, so one registry tracks all attached status views.
     */
    private static final DataStatusManager statusManager = new DataStatusManager();

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // hide the status view
                if (View.GONE != getVisibility()) {
                    setVisibility(View.GONE);
                }
                break;
            case 1:
                // show the status view with a spinning progress icon
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                // The spin is built and started only the first time; later shows reuse the running
                // animation.
                if (spinAnimation == null) {
                    // Two full turns around the icon's centre every 4 s, repeated without end at a
                    // constant speed.
                    spinAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    spinAnimation.setInterpolator(spinInterpolator);
                    spinAnimation.setDuration(4000);
                    spinAnimation.setRepeatCount(Animation.INFINITE);
                    spinAnimation.setRepeatMode(Animation.RESTART);
                    progressView.startAnimation(spinAnimation);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private Animation spinAnimation;

    private static final Interpolator spinInterpolator = new LinearInterpolator();

    private ImageView progressView;

    TextView progressText;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        statusManager.registerView(getContext(), this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        statusManager.unregisterView(this);
    }

    public DataStatusView(Context context) {
        super(context);
        init(context);
    }

    public DataStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public static void stopAll() {
        statusManager.release();
    }

    private void init(Context context) {
        inflate(context, R.layout.data_status, this);
        progressView = (ImageView) findViewById(R.id.data_progress);
        progressText = (TextView) findViewById(R.id.data_progress_text);
    }

    // shows which data is being received, or the generic text for messages or no name
    void updateReceivingText(String source) {
        if (progressText != null) {
            if (source != null && !source.equals(getContext().getString(R.string.data_status_messages))) {
                progressText.setText(getContext().getString(R.string.receiving_data_fmt, source));
            } else {
                progressText.setText(R.string.receiving_data);
            }
        }
    }

    void showProgress() {
        // Dropping both kinds of pending message means only the most recent show or hide request
        // is applied.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    void hideProgress() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessage(0);
    }

    private Fragment fragment;

    public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Handler(this) binds to the looper of the thread that constructs the view and delivers
     * messages to handleMessage.
     */
    Handler handler = new Handler(this);
}
