package cn.rallatra.mforce.extend.school.report;

/**
 * The signed-in user's rating and comment of an app.
 */
public class AppComment {

    private int score;
    private String content;
    private String createTime;

    public final int getScore() {
        return score;
    }

    public final String getContent() {
        return content;
    }

    public final String getCreateTime() {
        return createTime;
    }
}
