package cn.rallatra.mforce.logic.transport.data;

public final class MetaData {
    private String key;
    private String metaType;
    private String obj;
    private String inputType;
    private String tip;
    private boolean autoHeight;
    private Integer length;

    public final String getKey() {
        return this.key;
    }

    public final void setLength(Integer length) {
        this.length = length;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public final String getMetaType() {
        return this.metaType;
    }

    public final void setObj(String obj) {
        this.obj = obj;
    }

    public final String getInputType() {
        return this.inputType;
    }

    public final void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    public final void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public final boolean isAutoHeight() {
        return this.autoHeight;
    }

    public final Integer getLength() {
        return this.length;
    }

    public final void setTip(String tip) {
        this.tip = tip;
    }

    public final String getTip() {
        return this.tip;
    }
}
