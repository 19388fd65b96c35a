package cn.rallatra.mforce.logic.transport.data;

public final class CoverPage extends BaseEntity {
    private Long id;
    private String fileUri;
    private String title;
    private String content;
    private String author;
    private String createTime;
    private String lastModifyTime;
    private Long creator;
    private String linkUrl;
    private String status;
    private Long groupId;
    private String startTime;
    private String endTime;

    public final Long getId() {
        return this.id;
    }

    public final String getFileUri() {
        return this.fileUri;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final String getLastModifyTime() {
        return this.lastModifyTime;
    }

    public final Long getCreator() {
        return this.creator;
    }

    /**
     * @return the page the cover opens when tapped
     */
    public final String getLinkUrl() {
        return this.linkUrl;
    }

    /**
     * @return the cover's state on the server; removed and hidden covers are dropped locally
     */
    public final String getStatus() {
        return this.status;
    }

    public final Long getGroupId() {
        return this.groupId;
    }

    /**
     * @return when the cover starts to show, as the server writes dates
     */
    public final String getStartTime() {
        return this.startTime;
    }

    public final String getEndTime() {
        return this.endTime;
    }
}
