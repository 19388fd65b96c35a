/*
 * The text counterpart of ProgressBarView: it shows one task's progress as a percentage string
 * such as 37%. Reports for other task ids are dropped. Matching ones are converted in onProgress
 * and posted through a Handler, so the text changes on the thread that built the view.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ProgressListener;

public class ProgressTextView extends TextView implements Handler.Callback, ProgressListener {

    private String taskId;

    private Handler handler = new Handler(this);

    public ProgressTextView(Context context) {
        super(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void onProgress(String myTaskId, long current, long total) {      
        if (StringUtils.isEqual(this.taskId, myTaskId)) {
            // Float division followed by truncation: 3 of 8 gives 37.5, which is sent as 37.
            handler.obtainMessage(0, (int) ((float) current / total * 100.0F), 0)
                    .sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Capped at 99, so 100% is never shown through this path.
                if (msg.arg1 >= 99) {
                    msg.arg1 = 99;
                }
                // %d%% prints the number followed by a literal percent sign.
                this.setText(String.format("%d%%", Integer.valueOf(msg.arg1)));
            break;
        }
        return true;
    }
}
