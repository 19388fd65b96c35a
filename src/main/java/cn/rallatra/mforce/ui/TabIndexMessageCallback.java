/*
 * Runs a repeating check on message 0 of tabIndex.unreadHandler. While appIdsWithComment has
 * entries, it loads their comments for user type 1 only and schedules itself again 60 seconds
 * later. A null or empty list ends the cycle.
 */
package cn.rallatra.mforce.ui;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.MForceApp;

import java.util.ArrayList;

/**
 * TabIndex 中定时检查应用评论的消息处理
 */
final class TabIndexMessageCallback implements Handler.Callback {

    final TabIndex tabIndex;

    private TabIndexMessageCallback(TabIndex tabIndex) {
        this.tabIndex = tabIndex;
    }

    TabIndexMessageCallback(TabIndex tabIndex, byte unused) {
        this(tabIndex);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                ArrayList appIdsWithComment = this.tabIndex.appIdsWithComment;
                if (appIdsWithComment == null || appIdsWithComment.isEmpty()) {
                    return false;
                }

                if (MForceApp.getUserType() == 1) {
                    this.tabIndex.loadAppComments(appIdsWithComment);
                }

                // 60 秒后再次检查
                this.tabIndex.unreadHandler.removeMessages(0);
                this.tabIndex.unreadHandler.sendEmptyMessageDelayed(0, 60000L);
                return true;
            }
            // Returning false lets the Handler's own handleMessage process the message.
            default: {
                return false;
            }
        }
    }
}
