package cn.rallatra.android.framework.ui.view;

/**
 * Hears which section of an IndexBar a finger is on.
 */
public interface OnSectionTouchListener
{

    /**
     * The finger is on section (its index character).
     */
    void onSectionTouch(char section);

    /**
     * The finger left the bar.
     */
    void onSectionTouchEnd();
}
