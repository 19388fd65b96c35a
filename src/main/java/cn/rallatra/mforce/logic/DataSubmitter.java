package cn.rallatra.mforce.logic;

import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.store.AreaRelationUris;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Sends changes of the organisation tree (nodes moved under a parent, node relations, node
 * properties) to the server as request 1537, whose answer (a BaseResp) reaches the callback; and
 * tells the state of an app's areas for a user, which decides what its forms offer.
 */
public final class DataSubmitter extends ContextHolder {

    /** The request type the callers' answers carry. */
    public static final int TYPE_SUBMIT = 1537;

    private static final class SubmitRequest extends HttpRequestTemplate {
        @Override
        protected String getMethod(int action, ResponseHeader header) {
            return "POST";
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            return AvatarUrls.formatUrl("/rest/node/submit/%1$s.json", ((Object[]) header.getParams())[0]);
        }

        @Override
        protected HttpEntity getEntity(int action, ResponseHeader header) {
            try {
                StringEntity entity = new StringEntity(
                        JsonUtils.getGson().toJson(((Object[]) header.getParams())[1]), "UTF-8");
                entity.setContentType("application/json; charset=utf-8");
                return entity;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(BaseResp.class);
        }
    }

    public DataSubmitter(Context context) {
        super(context);
    }

    /**
     * Sends the changes of the user. Returns whether the request went out; the response carries
     * the answer's result code (1 = all changes applied).
     */
    public boolean submit(NodeInfoHolder holder, String userId, final RequestCallback callback) {
        if (holder == null || userId == null) {
            return false;
        }
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_SUBMIT);
        header.setParams(new Object[] {userId, holder});
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getData() instanceof BaseResp) {
                    response.setResultCode(((BaseResp) response.getData()).getResultCode());
                }
                callback.onResponse(response);
            }
        });
        return new SubmitRequest().submit(header) >= 0;
    }

    /**
     * The highest state among the user's areas of the app (AppNodeRelation.status: 1 the user may
     * submit, 2 he has submitted and may edit); 0 when the app has no area for him.
     */
    public static int getSubmitState(Context context, String userId, String appId) {
        Cursor cursor = BaseDao.query(context, AreaRelationUris.uri, new String[] {"status"},
                "appId=? AND userId=?", new String[] {appId, userId});
        int state = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    state = Math.max(state, Integer.parseInt(cursor.getString(0)));
                } catch (NumberFormatException e) {
                    // a deleted or hidden row ('d', 'h') offers nothing
                }
            }
        }
        BaseDao.closeCursor(cursor);
        return state;
    }
}
