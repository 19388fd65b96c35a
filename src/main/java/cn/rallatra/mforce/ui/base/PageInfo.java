package cn.rallatra.mforce.ui.base;

/**
 * What a look-up of a contact found: whether its page (the contact's info screen) can be shown,
 * and the contact's type to open it with.
 */
public final class PageInfo {

    private final boolean valid;
    private final int type;

    public PageInfo(boolean valid, int type) {
        this.valid = valid;
        this.type = type;
    }

    public boolean isValid() {
        return valid;
    }

    public int getType() {
        return type;
    }
}
