/*
 * Extends BaseUser with organisation fields: company name, public sector, parent id, role, a
 * password and its repeat, a title and child users. Apart from title, these fields have setters
 * only, so this class writes them but never reads them back.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class OrgUser extends BaseUser {
    private String publicSector;
    private String companyName;
    private String parentId;
    private String orgRole;
    /**
     * Password and its repeat are stored as given, side by side, and this class does not compare
     * them.
     */
    private String pwd;
    private String rePwd;
    /** The new name that the class screen's editor sends, and the server answers with. */
    private String title;
    private List<BaseUser> childUsers;

    public final void setOrgRole(String orgRole) {
        this.orgRole = orgRole;
    }

    public final void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public final void setRePwd(String rePwd) {
        this.rePwd = rePwd;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public final void setPublicSector(String publicSector) {
        this.publicSector = publicSector;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
