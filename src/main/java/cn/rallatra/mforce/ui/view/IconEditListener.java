package cn.rallatra.mforce.ui.view;

/**
 * Callbacks from icon editing; onIconSelected also passes the EditIconView that raised it.
 */
public abstract interface IconEditListener
{
    public abstract void onIconSelected(EditIconView editIconView, String paramString);

    public abstract void onDismiss();

    public abstract void onTextEntered(String text);

    public abstract void onFinish();
}
