/*
 * Describes one app entry by ids, names, logo variants, sort values and display, hide and delete
 * rules, held mostly as strings. Only getters are defined, so every field is filled from outside
 * by writing the private fields directly, and any field not written stays null, or 0 for nsort.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class AppEntry extends BaseEntity {
    private String id;
    private String name;

    private String parentId;

    private String typeId;

    private String behaviorId;

    private String behaviorIdTo;

    private String defMessage;

    private String delRule;

    private String displayMode;

    /**
     * Held as text rather than a boolean, so callers must compare its string value.
     */
    private String hide;

    private String info;

    private String logoV1;

    private String logoV1IM;

    private String nbehaviorId;

    private String nicon;

    private String nname;

    /**
     * Unlike sort, this is a primitive int, so a missing value reads as 0 rather than null.
     */
    private int nsort;

    private String toDoShowRule;


    /**
     * Kept as a string, so ordering entries by it compares text, where "10" sorts before "9".
     */
    private String sort;

    private String logo;

    private String lastModifyTime;

    private String showRule;

    /**
     * Boxed, so getLink returns null when unset; unboxing that null in a boolean test throws
     * NullPointerException.
     */
    private Boolean link;

    public final String getLogoV1IM() {
        return logoV1IM;
    }

    public final String getToDoShowRule() {
        return toDoShowRule;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getTypeId() {
        return typeId;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final String getLogo() {
        return logo;
    }

    public final String getSort() {
        return sort;
    }

    public final String getShowRule() {
        return showRule;
    }

    public final Boolean getLink() {
        return link;
    }

    public final String getParentId() {
        return parentId;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }


    public final String getHide() {
        return hide;
    }

    public final String getDefMessage() {
        return defMessage;
    }

    public final String getDelRule() {
        return delRule;
    }

    public final String getLogoV1() {
        return logoV1;
    }

    public final String getDisplayMode() {
        return displayMode;
    }

    public final String getNicon() {
        return nicon;
    }

    public final String getNname() {
        return nname;
    }

    public final String getNbehaviorId() {
        return nbehaviorId;
    }

    public final int getNsort() {
        return nsort;
    }

    public final String getInfo() {
        return info;
    }

    public final String getBehaviorIdTo() {
        return behaviorIdTo;
    }
}
