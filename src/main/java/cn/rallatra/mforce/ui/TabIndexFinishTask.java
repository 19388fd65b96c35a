/*
 * Runnable that reloads AnswerCache and refreshes status for the TabIndex, only while that
 * activity is not finishing.
 */
package cn.rallatra.mforce.ui;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.StatusUtils;

/**
 * TabIndex 未结束时执行的任务
 */
final class TabIndexFinishTask implements Runnable{

    final TabIndex tabIndex;

    TabIndexFinishTask(TabIndex tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void run() {
        if (!tabIndex.isFinishing()) {
            AnswerCache.load();
            StatusUtils.refresh(tabIndex);
        }
    }
}
