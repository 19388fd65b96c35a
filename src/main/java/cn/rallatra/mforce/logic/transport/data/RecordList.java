package cn.rallatra.mforce.logic.transport.data;

/**
 * Body of a member-package update: one batch of rows for one owner.
 */
public class RecordList extends BaseEntity {

    private RecordBatch batch;

    public final void setBatch(RecordBatch batch) {
        this.batch = batch;
    }
}
