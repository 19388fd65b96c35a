package cn.rallatra.mforce.logic.transport.data;

public class PackagesResp extends BaseResp {
    private PackageList packagesInfo;

    public final PackageList getPackagesInfo() {
        return this.packagesInfo;
    }
}
