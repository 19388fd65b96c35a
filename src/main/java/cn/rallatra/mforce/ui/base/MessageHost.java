package cn.rallatra.mforce.ui.base;

/**
 * A screen that can show a short message to the user.
 */
public interface MessageHost {

    void showToast(int messageRes);

    void showToast(CharSequence message);
}
