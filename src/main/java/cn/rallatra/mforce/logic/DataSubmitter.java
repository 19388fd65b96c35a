package cn.rallatra.mforce.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.store.AreaRelationRecord;
import cn.rallatra.mforce.logic.store.AreaRelationUris;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.OrganizationDao;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.AppNodeRelation;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.Node;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;
import cn.rallatra.mforce.logic.transport.data.NodeResp;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Sends changes of the organisation tree (nodes moved under a parent, node relations, node
 * properties) to the server as request 1537, whose answer (a BaseResp) reaches the callback; brings
 * an app's areas and stores them; and tells the state of an app's areas for a user, which decides
 * what its forms offer.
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

    /** The areas of an app: GET, answered by a NodeResp that is stored before the callback hears of it. */
    private static final class AreasRequest extends HttpRequestTemplate {
        @Override
        protected String getUrl(int action, ResponseHeader header) {
            return AvatarUrls.formatUrl("/rest/node/app/%1$s.json", ((Object[]) header.getParams())[1]);
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(NodeResp.class);
        }

        @Override
        protected Response parseResponse(int action, ResponseHeader header, ResponseData data,
                ResponseContext context) {
            Response response = super.parseResponse(action, header, data, context);
            if (response.getStatus() == Response.STATUS_SUCCESS && response.getData() instanceof NodeResp
                    && ((NodeResp) response.getData()).getResultCode() == 1) {
                Object[] params = (Object[]) header.getParams();
                saveAreas((Context) params[0], (String) params[2], (NodeResp) response.getData());
            }
            return response;
        }
    }

    public DataSubmitter(Context context) {
        super(context);
    }

    /**
     * Brings the app's areas (its nodes, their relations and the app's links to them) and stores
     * them for the user. Returns whether the request went out; the callback may be null.
     */
    public boolean loadAreas(String appId, ActionClickListener callback) {
        String userId = UserInfo.getInstance().getUserId();
        if (appId == null || userId == null) {
            return false;
        }
        ResponseHeader header = new ResponseHeader();
        header.setParams(new Object[] {getContext(), appId, userId});
        header.setCallback(callback);
        return new AreasRequest().submit(header) >= 0;
    }

    /**
     * Stores the nodes and their relations in place of the user's rows of the same ids, and the
     * app's links as ProductManager stores an app's product relations: a known relation id is
     * updated, a new one inserted.
     */
    static void saveAreas(Context context, String userId, NodeResp resp) {
        ContentValues values = new ContentValues();
        if (resp.getNodes() != null) {
            for (Node node : resp.getNodes()) {
                String id = String.valueOf(node.getId());
                BaseDao.delete(context, OrganizationDao.CONTENT_URI, "contactId=? AND userId=?", new String[] {id, userId});
                values.clear();
                values.put("contactId", id);
                values.put("name", node.getName());
                values.put("parentId", node.getParentId() != 0 ? String.valueOf(node.getParentId()) : null);
                values.put("type", Integer.valueOf(node.getType() != null ? Integer.parseInt(node.getType()) : 0));
                values.put("status", node.getState() != null ? node.getState() : "1");
                values.put("userId", userId);
                BaseDao.insert(context, OrganizationDao.CONTENT_URI, values);
            }
        }
        if (resp.getNodeRelations() != null) {
            for (NodeRelation relation : resp.getNodeRelations()) {
                BaseDao.delete(context, OrganizationDao.RELATION_URI, "relationId=? AND userId=?",
                        new String[] {relation.getId(), userId});
                values.clear();
                values.put("contactId", relation.getAid());
                values.put("parentContactId", relation.getBid());
                values.put("relationId", relation.getId());
                values.put("relationType", relation.getType());
                values.put("status", "1");
                values.put("userId", userId);
                BaseDao.insert(context, OrganizationDao.RELATION_URI, values);
            }
        }
        List<AppNodeRelation> links = resp.getAppNodeRelations();
        if (links != null && !links.isEmpty()) {
            String[] ids = new String[links.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = links.get(i).getId();
            }
            ArrayList<String> known = AreaRelationRecord.queryRelationIds(context, ids, userId);
            for (AppNodeRelation link : links) {
                AreaRelationRecord record = new AreaRelationRecord();
                record.setUserId(userId);
                record.setRelationId(link.getId());
                record.setAreaId(link.getAid());
                record.setAppId(link.getBid());
                record.setStatus(link.getRole());
                values.clear();
                record.toValues(values);
                if (known != null && known.contains(link.getId())) {
                    BaseDao.update(context, AreaRelationUris.uri, values, "relationId=? AND userId=?",
                            new String[] {link.getId(), userId});
                } else {
                    BaseDao.insert(context, AreaRelationUris.uri, values);
                }
            }
        }
        // the app's node lists (ContactLoader2) watch the Node table itself
        context.getContentResolver().notifyChange(OrganizationDao.CONTENT_URI, null);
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
