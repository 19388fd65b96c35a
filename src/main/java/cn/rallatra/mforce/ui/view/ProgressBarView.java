/*
 * A ProgressBar that follows one task's progress. onProgress ignores reports for other task ids,
 * turns current and total into a percentage and posts it through a Handler. handleMessage then
 * applies the value, capped at 99.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ProgressListener;

public class ProgressBarView extends ProgressBar implements Handler.Callback, ProgressListener {

    private String taskId;

    /**
     * Bound to the looper of the thread that constructs the view, which is where handleMessage
     * runs.
     */
    private Handler handler = new Handler(this);

    public ProgressBarView(Context context) {
        super(context);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setTaskId(final String myTaskId) {
        this.taskId = myTaskId;
    }

    @Override
    public final void onProgress(String myTaskId, long current, long total) {  
        if (StringUtils.isEqual(this.taskId, myTaskId)) {
            // Multiplying first in long keeps precision: 512 of 1024 gives 51200 / 1024 = 50.
            handler.obtainMessage(0, (int) (100L * current / total), 0).sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The bar stops at 99, so a finished transfer never reaches 100 through this path.
                if (msg.arg1 >= 99) {
                    msg.arg1 = 99;
                }
                setProgress(msg.arg1);
            break;
        }
        return true;
    }
}
