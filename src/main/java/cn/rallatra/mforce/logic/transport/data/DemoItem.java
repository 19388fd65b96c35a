package cn.rallatra.mforce.logic.transport.data;

public final class DemoItem extends BaseEntity implements Displayable {
    private long id;
    private String name;
    private String description;
    private String companyId;
    private String logo;

    public final long getId() {
        return this.id;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final String getLogo() {
        return logo;
    }
}
