package cn.rallatra.mforce.ui.view;

/**
 * Told which option of an OptionsDialog the user picked.
 */
public interface DialogActionListener {

    /** @return true when the pick was handled and the dialog may close */
    boolean onOptionSelected(OptionsDialog dialog, int index);
}
