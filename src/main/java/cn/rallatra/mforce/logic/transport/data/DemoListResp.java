package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class DemoListResp extends BaseResp {
    private List<DemoItem> demos;

    public final List<DemoItem> getDemos() {
        return this.demos;
    }
}
