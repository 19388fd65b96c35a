package cn.rallatra.mforce.logic.transport.data;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the client update check: the versions newer than the installed one, newest first.
 */
public class CheckVersionUpdateResp extends BaseResp {

    private List<VersionInfo> versions;

    public final List<VersionInfo> getVersions() {
        return versions;
    }

    /**
     * One client version: its build number and name, what changed, and where to download it.
     */
    public static class VersionInfo implements Serializable {
        private int buildCount;
        private String currentVersion;
        private String downLoadUrl;
        private long fileSize;
        private int status;
        private String versionDesc;

        public int getBuildCount() {
            return this.buildCount;
        }

        public String getCurrentVersion() {
            return this.currentVersion;
        }

        public String getDownloadUri() {
            return this.downLoadUrl;
        }

        public long getFileSize() {
            return this.fileSize;
        }

        public int getStatus() {
            return this.status;
        }

        public String getVersionDesc() {
            return this.versionDesc;
        }

        public void setBuildCount(int buildCount) {
            this.buildCount = buildCount;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public void setDownloadUri(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
        }
    }
}
