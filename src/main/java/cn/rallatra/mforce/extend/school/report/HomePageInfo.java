/*
 * Profile page data with avatar, class name, school name, share URL and signature, filled by Gson
 * and exposed only through getters. SocialResp holds one as homePage.
 */
package cn.rallatra.mforce.extend.school.report;

public final class HomePageInfo {
    private String avatar;
    private String className;
    private String schoolName;
    private String shareUrl;
    private String signature;

    public final String getAvatar() {
        return avatar;
    }

    public final String getClassName() {
        return className;
    }

    public final String getSchoolName() {
        return schoolName;
    }

    public final String getSignature() {
        return signature;
    }

    public final String getShareUrl() {
        return shareUrl;
    }
}
