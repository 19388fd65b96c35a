package cn.rallatra.mforce.ui.view;

/**
 * Callbacks from icon editing (EditIconView): the upload starts (onIconSaving), the cropped file
 * (onIconFileChanged), the uploaded icon's url (onIconEdited, with the EditIconView that raised
 * it) or the failed upload (onIconSaveFailed).
 */
public abstract interface IconEditListener
{
    public abstract void onIconEdited(EditIconView editIconView, String url);

    public abstract void onIconSaving();

    public abstract void onIconFileChanged(String text);

    public abstract void onIconSaveFailed();
}
