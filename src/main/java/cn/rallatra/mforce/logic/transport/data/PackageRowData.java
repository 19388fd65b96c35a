package cn.rallatra.mforce.logic.transport.data;

public final class PackageRowData extends BaseEntity {
    private long id;

    public final long getPkgId() {
        return pkgId;
    }

    public final void setPkgId(long pkgId) {
        this.pkgId = pkgId;
    }

    private long pkgId;
}
