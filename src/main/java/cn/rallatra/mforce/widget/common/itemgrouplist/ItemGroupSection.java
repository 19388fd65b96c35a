package cn.rallatra.mforce.widget.common.itemgrouplist;

/**
 * A group whose entries are the answers of its detail.
 */
public class ItemGroupSection extends ItemGroup {
    private ItemGroupDetail detail;

    public void setDetail(ItemGroupDetail detail) {
        this.detail = detail;
        setItems(detail != null ? detail.getAnswers() : null);
    }

    public ItemGroupDetail getDetail() {
        return detail;
    }
}
