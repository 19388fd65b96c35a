package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * The package rows set for one owner.
 */
public class RecordBatch extends BaseEntity {

    private long ownerId;
    private List<PackageRowData> rows;

    public final void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public final void setRows(List<PackageRowData> rows) {
        this.rows = rows;
    }
}
