package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public final class PackageList {
    private List<PackageItem> pkges;

    public final List<PackageItem> getPkges() {
        return this.pkges;
    }
}
