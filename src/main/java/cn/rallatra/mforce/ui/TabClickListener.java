package cn.rallatra.mforce.ui;

import android.view.View;

/**
 * 主界面的 Tab 上 的 ClickListener
 */
final class TabClickListener implements View.OnClickListener {

    final TabIndex tabIndex;

    /** 当前 TAB 的位置 */
    private int position;

    /**
     * @param position 当前 TAB 的位置
     * */
    public TabClickListener(TabIndex tabIndex, int position) {
        this.tabIndex = tabIndex;
        this.position = position;
    }

    public void onClick(View v) {
        // Tapping the tab already shown does nothing. The page switch is not animated (false).
        if(position != tabIndex.currentTab){
            // 设置显示的 page
            tabIndex.viewPager.setCurrentItem(position, false);
            // 保存当前 tab 的位置
            tabIndex.currentTab = position;
            // 刷新 tab 选择
            tabIndex.refreshTabSelection();
        }
    }
}
