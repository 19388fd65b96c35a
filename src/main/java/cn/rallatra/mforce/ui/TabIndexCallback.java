/*
 * Result listener tied to a TabIndex whose onResult ignores every result; only the constructor
 * with the extra byte can be called from outside the class.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;

import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.ResultListener;

/**
 * 结果的回调
 */
final class TabIndexCallback implements ResultListener{

    final TabIndex tabIndex;

    private TabIndexCallback(TabIndex tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * The byte is never read; it only tells this constructor apart from the private one.
     */
    TabIndexCallback(TabIndex tabIndex, byte unused) {
        this(tabIndex);
    }

    /**
     * @param code         结果代码
     */
    @Override
    public void onResult(ListLoader listLoader, int code, String cacheFileKey, Intent requestData) {

    }
}
