package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * Account record from the login reply. It adds company name, public sector and child users to
 * BaseUser.
 */
public class UserInfo2 extends BaseUser {

    private String publicSector;

    private String companyName;

    private List<BaseUser> childUsers;

    public final String getPublicSector() {
        return this.publicSector;
    }

    public final List<BaseUser> getChildUsers() {
        return this.childUsers;
    }

    public final String getCompanyName() {
        return this.companyName;
    }
}
