package cn.rallatra.mforce.logic.loader;

import java.util.ArrayList;

/**
 * What one load of the contact list learnt about the signed-in user's place among the
 * organisations, for sorting them: the ids of the entries above the user (those the user belongs
 * to), the user's own ids and the ids of the entries below the user (those related to the user).
 * Kept for the load's thread by ContactBaseLoader, released when the load ends.
 */
public class ContactListCallback {

    private ArrayList<String> superiorOrgIds;
    private ArrayList<String> ownOrgIds;
    private ArrayList<String> subOrgIds;

    public final ArrayList<String> getSuperiorOrgIds() {
        return superiorOrgIds;
    }

    public final void setSuperiorOrgIds(ArrayList<String> ids) {
        this.superiorOrgIds = ids;
    }

    public final ArrayList<String> getOwnOrgIds() {
        return ownOrgIds;
    }

    public final void setOwnOrgIds(ArrayList<String> ids) {
        this.ownOrgIds = ids;
    }

    public final ArrayList<String> getSubOrgIds() {
        return subOrgIds;
    }

    public final void setSubOrgIds(ArrayList<String> ids) {
        this.subOrgIds = ids;
    }

    /** Drops the lists once the load is over. */
    public final void release() {
        superiorOrgIds = null;
        ownOrgIds = null;
        subOrgIds = null;
    }
}
