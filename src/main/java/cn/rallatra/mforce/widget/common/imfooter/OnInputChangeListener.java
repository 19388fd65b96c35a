package cn.rallatra.mforce.widget.common.imfooter;

/**
 * Told when the text of the footer's input changes.
 */
public interface OnInputChangeListener {

    void onInputChanged();
}
