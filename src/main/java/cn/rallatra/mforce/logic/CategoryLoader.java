package cn.rallatra.mforce.logic;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.CategoryContract;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;

/**
 * Fetches the message categories of an app for a role (those changed after the update time the
 * store holds) and stores them for the signed-in user, the role as their comId, before the
 * callback hears of it.
 */
public final class CategoryLoader extends ContextHolder {

    /** The server's answer: the categories. */
    public static final class CategoryListResp extends BaseResp {
        private ArrayList<CategoryEntry> categories;

        public ArrayList<CategoryEntry> getCategories() {
            return categories;
        }
    }

    private static final class Params {
        final Context context;
        final String appId;
        final String role;
        final String updateTime;

        Params(Context context, String appId, String role, String updateTime) {
            this.context = context;
            this.appId = appId;
            this.role = role;
            this.updateTime = updateTime;
        }
    }

    private static final class CategoryRequest extends HttpRequestTemplate {
        @Override
        protected int getActionIndex(int type, ResponseHeader header) {
            return header.getParams() instanceof Params ? 0 : -1;
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            Params params = (Params) header.getParams();
            return AvatarUrls.formatUrl("/rest/category/%1$s.json?role=%2$s&updateTime=%3$s", params.appId,
                    params.role != null ? params.role : "", params.updateTime != null ? params.updateTime : "");
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(CategoryListResp.class);
        }

        @Override
        protected Response parseResponse(int action, ResponseHeader header, ResponseData data,
                ResponseContext context) {
            Response response = super.parseResponse(action, header, data, context);
            if (response.getStatus() == Response.STATUS_SUCCESS && response.getData() instanceof CategoryListResp) {
                save((Params) header.getParams(), ((CategoryListResp) response.getData()).getCategories());
            }
            return response;
        }
    }

    private static CategoryRequest request;

    public CategoryLoader(Context context) {
        super(context);
    }

    /**
     * @param updateTime the update time of the stored categories, or null for all
     * @return whether the request went out
     */
    public final boolean load(String appId, String role, String updateTime, ActionClickListener callback) {
        synchronized (CategoryLoader.class) {
            if (request == null) {
                request = new CategoryRequest();
            }
        }
        ResponseHeader header = new ResponseHeader();
        header.setParams(new Params(getContext(), appId, role, updateTime));
        header.setCallback(callback);
        return request.submit(header) >= 0;
    }

    private static void save(Params params, ArrayList<CategoryEntry> categories) {
        if (categories == null) {
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        for (CategoryEntry category : categories) {
            category.setAppId(params.appId);
            category.setComId(params.role);
            category.setUserId(userId);
            ContentValues values = new ContentValues();
            category.toValues(values);
            String[] key = {category.getCgId(), params.appId, userId};
            if (BaseDao.update(params.context, CategoryContract.CONTENT_URI, values, "cgId=? AND appId=? AND userId=?",
                    key) == 0) {
                BaseDao.insert(params.context, CategoryContract.CONTENT_URI, values);
            }
        }
    }
}
