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
}
