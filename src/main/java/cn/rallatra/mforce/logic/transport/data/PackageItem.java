package cn.rallatra.mforce.logic.transport.data;

public final class PackageItem extends BaseEntity implements Displayable {
    private long id;
    private String name;
    private float fee;
    private String description;
    private String logo;
    private String type;
    private boolean selected;

    public final long getId() {
        return this.id;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final String getLogo() {
        return this.logo;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final String getType() {
        return this.type;
    }
}
