package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

/**
 * A cover page (CoverPage row) of a user; its id is kept in cId and the user in uId.
 */
public final class CoverPageRecord extends BaseDao {

    private static final String[] COVER_ID_COLUMNS = {"cId"};

    private String coverId;
    private String title;
    private String imageUrl;
    private String linkUrl;
    private String description;
    private String status;
    private String groupId;
    /** 0 leaves a time unset. */
    private long startTime;
    private long endTime;

    /**
     * Which of coverIds the user has stored; null when none.
     */
    public static ArrayList<String> queryExistingIds(Context context, String[] coverIds, String userId) {
        return queryIds(context, CoverPages.CONTENT_URI, COVER_ID_COLUMNS, "cId", coverIds, "uId", userId);
    }

    /**
     * Puts the fields that are set. The group is written even when null, so a cover can leave
     * its group.
     */
    @Override
    public void toValues(ContentValues values) {
        if (coverId != null) {
            values.put("cId", coverId);
        }
        if (title != null) {
            values.put("title", title);
        }
        if (imageUrl != null) {
            values.put("imageUrl", imageUrl);
        }
        if (linkUrl != null) {
            values.put("linkUrl", linkUrl);
        }
        if (description != null) {
            values.put("description", description);
        }
        if (status != null) {
            values.put("status", status);
        }
        values.put("groupId", groupId);
        if (startTime != 0) {
            values.put("startTime", startTime);
        }
        if (endTime != 0) {
            values.put("endTime", endTime);
        }
        if (getUserId() != null) {
            values.put("uId", getUserId());
        }
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime != null ? startTime.getTime() : 0;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime != null ? endTime.getTime() : 0;
    }
}
