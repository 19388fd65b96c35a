package cn.rallatra.mforce.logic.model;

/**
 * The address of a position message, as text.
 */
public final class AddressInfo {

    private String text;

    public String getText() {
        return text;
    }
}
