package cn.rallatra.mforce.widget.core;

/**
 * Told when a VisibleWidget shows or hides its view.
 */
public interface VisibilityListener {

    void onShown();

    void onHidden();
}
