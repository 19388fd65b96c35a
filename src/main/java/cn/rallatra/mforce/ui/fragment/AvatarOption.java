package cn.rallatra.mforce.ui.fragment;

/**
 * A preset avatar a step screen offers: its picture and the key that is saved as the avatar.
 */
public class AvatarOption {

    private final int drawableRes;
    private final String key;

    public AvatarOption(int drawableRes, String key) {
        this.drawableRes = drawableRes;
        this.key = key;
    }

    public final int getDrawableRes() {
        return drawableRes;
    }

    public final String getKey() {
        return key;
    }
}
