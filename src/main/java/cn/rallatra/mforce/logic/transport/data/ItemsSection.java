package cn.rallatra.mforce.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of a message: its lines, the selected data values and entries, and the total count
 * the server gives.
 */
public class ItemsSection extends BaseEntity {

    private ArrayList<String> datas;
    private List<String> entries;
    private List<String> lines;
    private String totalCount;
    private String id;

    public final ArrayList<String> getDatas() {
        return datas;
    }

    public final void setDatas(ArrayList<String> datas) {
        this.datas = datas;
    }

    public final List<String> getEntries() {
        return entries;
    }

    public final List<String> getLines() {
        return lines;
    }

    public final String getTotalCount() {
        return totalCount;
    }

    public final void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
