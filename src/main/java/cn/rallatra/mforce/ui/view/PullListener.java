package cn.rallatra.mforce.ui.view;

/**
 * Told when a PullView starts being pulled (PULL) and when it is let go (RESET).
 */
public interface PullListener {

    void onPullStateChanged(PullView.State state, PullView.Mode mode);
}
