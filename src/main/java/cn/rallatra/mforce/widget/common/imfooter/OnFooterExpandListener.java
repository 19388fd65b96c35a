package cn.rallatra.mforce.widget.common.imfooter;

/**
 * Told when the footer opens one of its panels.
 */
public interface OnFooterExpandListener {

    void onFooterExpanded();
}
