/*
 * Holder of a comment's title, its content and a description that includes the price. Gson fills
 * it, and it has getters only.
 */
package cn.rallatra.mforce.extend.school.report;

public final class CommentInfo {
    private static final String TAG = "Comment";
    private String title;                   // 标题
    private String content;                 // 内容
    private String priceDesc;               // 描述中包含价格

    public final String getPriceDesc() {
        return priceDesc;
    }

    public final String getTitle() {
        return title;
    }

    public final String getContent() {
        return content;
    }
}
