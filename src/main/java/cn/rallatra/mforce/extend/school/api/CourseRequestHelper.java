package cn.rallatra.mforce.extend.school.api;

import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.api.model.course.CourseItem;
import cn.rallatra.mforce.extend.school.api.model.course.CourseListResponse;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sends the course list requests of an app: the list of a type (6144; type "1" is the top-level
 * list) and the sub-list of a course (6145). An answer with courses is kept in the user's settings
 * under {@link #buildListKey} or {@link #buildSubListKey}, where the screen reads it back and
 * takes its time for the next request. The caller's listener gets each answer on the main thread.
 */
public final class CourseRequestHelper extends ContextHolder implements ActionClickListener {

    public static final int TYPE_LIST = 6144;
    public static final int TYPE_SUB_LIST = 6145;

    /** GETs a course list into a CourseListResponse; the cached list's time is a query param. */
    private static final class CourseListHandler extends HttpRequestTemplate {
        @Override
        protected int getActionIndex(int type, ResponseHeader header) {
            return type == TYPE_LIST || type == TYPE_SUB_LIST ? type : -1;
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            CourseRequest request = (CourseRequest) header.getParams();
            if (action == TYPE_LIST) {
                return AvatarUrls.formatUrl("/rest/course/list/%1$s/%2$s/%3$s.json?updateTime=%4$d",
                        request.getAppId(), request.getSchoolId(), request.getType(),
                        request.getUpdateTime());
            }
            return AvatarUrls.formatUrl("/rest/course/sub/%1$s/%2$s/%3$s.json?updateTime=%4$d",
                    request.getAppId(), request.getSchoolId(), request.getParentId(),
                    request.getUpdateTime());
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(CourseListResponse.class);
        }
    }

    private CourseListHandler handler;

    public CourseRequestHelper(Context context) {
        super(context);
    }

    /**
     * The settings key of the list of a type.
     */
    public static String buildListKey(String type, String appId, String userId, String schoolId) {
        return "course_list:" + type + ":" + appId + ":" + userId + ":" + schoolId;
    }

    /**
     * The settings key of the sub-list of a course; type is null for the sub-lists that
     * requestSubList fetches.
     */
    public static String buildSubListKey(String type, String appId, String userId, String schoolId,
            String parentId) {
        return buildListKey(type, appId, userId, schoolId) + ":" + parentId;
    }

    /**
     * @param updateTime the time of the cached list, 0 for none
     * @return whether the request went out
     */
    public final boolean requestList(String appId, String schoolId, String type, String userId,
            long updateTime, ActionClickListener callback) {
        CourseRequest request = buildRequest(appId, schoolId, userId, updateTime);
        request.setType(type);
        return send(TYPE_LIST, request, callback);
    }

    /**
     * @param updateTime the time of the cached sub-list, 0 for none
     * @return whether the request went out
     */
    public final boolean requestSubList(String appId, String schoolId, String parentId,
            String userId, long updateTime, ActionClickListener callback) {
        CourseRequest request = buildRequest(appId, schoolId, userId, updateTime);
        request.setParentId(parentId);
        return send(TYPE_SUB_LIST, request, callback);
    }

    private CourseRequest buildRequest(String appId, String schoolId, String userId,
            long updateTime) {
        CourseRequest request = new CourseRequest();
        request.setAppId(appId);
        request.setSchoolId(schoolId);
        request.setUserId(userId);
        request.setUpdateTime(updateTime);
        return request;
    }

    private boolean send(int type, CourseRequest request, ActionClickListener callback) {
        if (handler == null) {
            handler = new CourseListHandler();
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(type);
        header.setParams(request);
        header.setCallback(new CallbackWrapper(this, new RequestCallback(callback)));
        return handler.submit(header) >= 0;
    }

    /**
     * Keeps an answer that holds courses (result code 1 once it is kept); an empty list means the
     * cached one is still current.
     */
    @Override
    public final void onResponse(Response response) {
        if (response.getStatus() != Response.STATUS_SUCCESS
                || !(response.getData() instanceof CourseListResponse)) {
            return;
        }
        CourseListResponse answer = (CourseListResponse) response.getData();
        ArrayList<CourseItem> items = answer.getItems();
        if (answer.getResultCode() != 1 || items == null || items.isEmpty()) {
            return;
        }
        CourseRequest request = (CourseRequest) response.getHeader().getParams();
        String userId = request.getUserId();
        String key = response.getHeader().getType() == TYPE_LIST
                ? buildListKey(request.getType(), request.getAppId(), userId, request.getSchoolId())
                : buildSubListKey(null, request.getAppId(), userId, request.getSchoolId(),
                        request.getParentId());
        Context context = getContext();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", answer.toJson());
        values.put("userId", userId);
        values.put("createTime", DateUtils.format(new Date()));
        if (Setting.findByUserAndKey(context, userId, key) == null) {
            Setting.insert(context, SettingContract.CONTENT_URI, values);
        } else {
            Setting.update(context, SettingContract.CONTENT_URI, values, "key=? AND userId=?",
                    new String[] {key, userId});
        }
        response.setResultCode(1);
    }
}
