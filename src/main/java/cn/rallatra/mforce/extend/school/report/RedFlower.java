/*
 * Holds a category id, a user id and a count read from JSON.
 */
package cn.rallatra.mforce.extend.school.report;

public final class RedFlower {
    private String categoryId;
    private Long userId;
    private Integer count;

    public final String getCategoryId() {
        return categoryId;
    }

    /**
     * Converts the boxed id to text; a missing userId gives the string "null", not a null
     * reference.
     */
    public final String getUserId() {
        return String.valueOf(userId);
    }

    public final Integer getCount() {
        return count;
    }
}
