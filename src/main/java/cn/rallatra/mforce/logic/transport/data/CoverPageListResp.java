package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class CoverPageListResp extends BaseResp {
    private List<CoverPage> coverPages;

    public final List<CoverPage> getCoverPages() {
        return this.coverPages;
    }
}
