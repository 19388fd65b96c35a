package cn.rallatra.mforce.ui.view;

/**
 * Told when an OptionsBar's panel is shown.
 */
public interface OptionsBarListener {

    /** @return true when the listener handled the shown panel */
    boolean onOptionsShown(OptionsBar bar);
}
