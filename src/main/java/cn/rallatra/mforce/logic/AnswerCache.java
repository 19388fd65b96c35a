package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.ixdevan.sxyf.logic.content.MFProvider;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.PimInfoHolder;
import cn.rallatra.mforce.logic.model.RelatedPerson;
import cn.rallatra.mforce.logic.model.RelationInfo;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.logic.store.ContactCheckContract;
import cn.rallatra.mforce.logic.store.ContactsUri;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.GroupRelation;
import cn.rallatra.mforce.logic.transport.data.ItemMetaData;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.PimInfoDetailResp;
import cn.rallatra.mforce.logic.transport.data.PimInfoReply;
import cn.rallatra.mforce.logic.transport.data.PimInfoResp;
import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.ui.ContactInfo2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * The contacts and organisations of the logged-in user's school as the screens need them: the
 * contacts themselves, synced from the server (/rest/contact/sync/{userId}.json, a PimInfoResp)
 * into the Contact, ContactRelation and ContactProperty tables; the contact type of an entry, and
 * what the user may do in an organisation.
 */
public final class AnswerCache extends ContextHolder {
    private static final String TAG = "AnswerCache";

    /** The contacts (Contact table); observers of it hear of every sync. */
    public static final Uri CONTENT_URI = CompanyUri.CONTENT_URI;

    /** The request type of a contact sync. */
    private static final int TYPE_SYNC = 1;
    /** The request type of addMembers that its callers' answers carry. */
    public static final int TYPE_ADD_MEMBERS = 770;

    /** GETs the user's contacts into a PimInfoResp. */
    private static final class SyncRequest extends HttpRequestTemplate {
        @Override
        protected String getUrl(int action, ResponseHeader header) {
            return AvatarUrls.formatUrl("/rest/contact/sync/%1$s.json", header.getParams());
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(PimInfoResp.class);
        }
    }

    /** Changes of organisation members (PUT /rest/org/modify.json), answered with the relations. */
    private static final class MemberRequest extends HttpRequestTemplate {
        @Override
        protected String getMethod(int action, ResponseHeader header) {
            return "PUT";
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            return AvatarUrls.buildUrl("/rest/org/modify.json");
        }

        @Override
        protected HttpEntity getEntity(int action, ResponseHeader header) {
            PimInfoHolder holder = new PimInfoHolder();
            holder.setPimInfo((JsonData) header.getParams());
            try {
                StringEntity entity = new StringEntity(JsonUtils.getGson().toJson(holder), "UTF-8");
                entity.setContentType("application/json; charset=utf-8");
                return entity;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(PimInfoResp.class);
        }
    }

    public AnswerCache(Context context) {
        super(context);
    }

    /**
     * Syncs the logged-in user's contacts in the background (see refresh).
     */
    public static void load() {
        String userId = UserInfo.getInstance().getUserId();
        MForceApp app = MForceApp.getInstance();
        if (app != null && userId != null) {
            new AnswerCache(app).refresh(false, null, userId);
        }
    }

    /**
     * Fetches the user's contacts and puts them in place of the stored ones, on a worker thread.
     * The callback (may be null) gets the response with result code 1 when they were stored.
     * Returns whether the request went out. force is kept for callers that must not wait for a
     * later sync; every sync fetches the whole list.
     */
    public final boolean refresh(boolean force, final ActionClickListener callback, final String userId) {
        if (StringUtils.isEmpty(userId)) {
            return false;
        }
        final Context context = getContext().getApplicationContext();
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_SYNC);
        header.setParams(userId);
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getStatus() == Response.STATUS_SUCCESS && response.getData() instanceof PimInfoResp) {
                    PimInfoResp resp = (PimInfoResp) response.getData();
                    SyncData data = resp.getPimInfo();
                    if (resp.getResultCode() == 1 && data != null && store(context, userId, data)) {
                        response.setResultCode(1);
                    }
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
        return new SyncRequest().submit(header) >= 0;
    }

    /**
     * Replaces the user's stored contacts by the synced ones in one batch.
     */
    static boolean store(Context context, String userId, SyncData data) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String[] user = new String[] {userId};
        operations.add(ContentProviderOperation.newDelete(CompanyUri.CONTENT_URI).withSelection("userId=?", user).build());
        operations.add(ContentProviderOperation.newDelete(ContactCheckContract.CONTENT_URI).withSelection("userId=?", user).build());
        operations.add(ContentProviderOperation.newDelete(ContactsUri.CONTENT_URI).withSelection("userId=?", user).build());
        build(operations, null, data.getUsers(), data.getRelations(), data.getMetaDatas(), new ContentValues(), userId);
        try {
            return MFProvider.isBatchSuccessful(context.getContentResolver()
                    .applyBatch(ProviderUris.CONTENT_URI.getAuthority(), operations));
        } catch (Exception e) {
            Logger.error(TAG, "contact sync not stored", e);
            return false;
        }
    }

    /**
     * Adds the operations that store people and organisations (Contact rows of the logged-in user),
     * their relations (ContactRelation) and properties (ContactProperty). An entry whose state or
     * operation is "d" is deleted instead. orgId is the organisation of people that name none.
     * values is a scratch set, cleared for each row.
     */
    public static void buildContactOperations(Context context, ArrayList<ContentProviderOperation> operations,
            String orgId, List<OrgUser> users, List<GroupRelation> relations, List<ItemMetaData> metaDatas,
            ContentValues values) {
        build(operations, orgId, users, relations, metaDatas, values, UserInfo.getInstance().getUserId());
    }

    /** As buildContactOperations, for the rows of the given user. */
    private static void build(ArrayList<ContentProviderOperation> operations, String orgId, List<OrgUser> users,
            List<GroupRelation> relations, List<ItemMetaData> metaDatas, ContentValues values, String userId) {
        HashSet<String> parents = new HashSet<String>();
        if (users != null) {
            for (OrgUser user : users) {
                String contactId = String.valueOf(user.getContactId() != 0 ? user.getContactId()
                        : user.getId() != 0 ? user.getId() : user.getUserId());
                if (toContactType(user.getType()) == 13) {
                    parents.add(contactId);
                }
                operations.add(ContentProviderOperation.newDelete(CompanyUri.CONTENT_URI)
                        .withSelection("contactId=? AND userId=?", new String[] {contactId, userId}).build());
                if ("d".equals(user.getState()) || "d".equals(user.getOpt())) {
                    continue;
                }
                values.clear();
                values.put("contactId", contactId);
                values.put("name", user.getName());
                values.put("avatar", user.getAvatar());
                values.put("type", Integer.valueOf(toContactType(user.getType())));
                values.put("position", user.getPosition());
                values.put("mobile", user.getMobile());
                if (user.getCompanyId() != 0) {
                    values.put("companyId", String.valueOf(user.getCompanyId()));
                }
                long org = user.getOrgId() != 0 ? user.getOrgId() : user.getClassId();
                values.put("orgId", org != 0 ? String.valueOf(org) : orgId);
                values.put("status", user.getState() != null ? user.getState() : "1");
                values.put("lastModifyTime", Long.valueOf(System.currentTimeMillis()));
                values.put("userId", userId);
                operations.add(ContentProviderOperation.newInsert(CompanyUri.CONTENT_URI).withValues(values).build());
                if (contactId.equals(userId)) {
                    // the user's own contact: his entry (ContactInfo2, the Me tab) shows its name and picture
                    ContentValues self = new ContentValues();
                    self.put("contactName", user.getName());
                    self.put("avatar", user.getAvatar());
                    operations.add(ContentProviderOperation.newUpdate(ContactInfo2.CONTENT_URI).withValues(self)
                            .withSelection("userId=?", new String[] {userId}).build());
                }
            }
        }
        if (relations != null) {
            for (GroupRelation relation : relations) {
                String relationId = relation.getRelationId();
                if (relationId != null) {
                    operations.add(ContentProviderOperation.newDelete(ContactCheckContract.CONTENT_URI)
                            .withSelection("relationId=? AND userId=?", new String[] {relationId, userId}).build());
                }
                if ("d".equals(relation.getOperation())) {
                    continue;
                }
                values.clear();
                values.put("contactId", relation.getContactId());
                values.put("parentContactId", relation.getGroupId());
                values.put("relation", relation.getName());
                values.put("relationId", relationId);
                values.put("info", relation.getTargetId());
                values.put("status", relation.getType());
                values.put("userId", userId);
                operations.add(ContentProviderOperation.newInsert(ContactCheckContract.CONTENT_URI).withValues(values).build());
                if (relation.getTargetId() != null && parents.contains(relation.getContactId())) {
                    // a parent's relation stands under his child too, where a pupil's parents are
                    // looked up (Contact.listByParentAndType)
                    values.put("parentContactId", relation.getTargetId());
                    values.remove("info");
                    operations.add(ContentProviderOperation.newInsert(ContactCheckContract.CONTENT_URI).withValues(values).build());
                }
            }
        }
        if (metaDatas != null) {
            for (ItemMetaData meta : metaDatas) {
                if (meta.getId() != null) {
                    operations.add(ContentProviderOperation.newDelete(ContactsUri.CONTENT_URI)
                            .withSelection("propertyId=? AND userId=?", new String[] {meta.getId(), userId}).build());
                }
                if ("d".equals(meta.getOperation())) {
                    continue;
                }
                values.clear();
                values.put("propertyId", meta.getId());
                values.put("contactId", meta.getOwnerId());
                values.put("key", meta.getKey());
                values.put("value", meta.getValue());
                values.put("label", meta.getLabel());
                values.put("status", "1");
                values.put("userId", userId);
                operations.add(ContentProviderOperation.newInsert(ContactsUri.CONTENT_URI).withValues(values).build());
            }
        }
    }

    /**
     * Makes the contacts members of the organisation (relation status, "1" active) as request
     * 770, and stores the relations the server answers; the callback gets result code 1 once
     * they are stored. Returns whether the request went out.
     */
    public final boolean addMembers(ArrayList<String> contactIds, final String orgId, String status,
            final RequestCallback callback) {
        if (contactIds == null || contactIds.isEmpty() || StringUtils.isEmpty(orgId)) {
            return false;
        }
        ArrayList<GroupRelation> relations = new ArrayList<GroupRelation>();
        for (String contactId : contactIds) {
            GroupRelation relation = new GroupRelation();
            relation.setContactId(contactId);
            relation.setGroupId(orgId);
            relation.setType(status);
            relations.add(relation);
        }
        JsonData data = new JsonData();
        data.setRelations(relations);
        return submitModify(TYPE_ADD_MEMBERS, data, orgId, callback);
    }

    private static boolean storeRelations(Context context, String orgId, SyncData data, String userId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        build(operations, orgId, data.getUsers(), data.getRelations(), data.getMetaDatas(), new ContentValues(), userId);
        try {
            return MFProvider.isBatchSuccessful(context.getContentResolver()
                    .applyBatch(ProviderUris.CONTENT_URI.getAuthority(), operations));
        } catch (Exception e) {
            Logger.error(TAG, "members not stored", e);
            return false;
        }
    }

    /**
     * The stored person as the edit screens take it: who it is, how to reach it, and its relations
     * of the given types (e.g. 11 classes, 2 organisations); null when the contact isn't stored.
     */
    public static RelatedPerson queryPerson(Context context, String contactId, String userId,
            ArrayList<Integer> relationTypes) {
        Contact contact = Contact.findWithDetails(context, contactId, userId);
        if (contact == null) {
            return null;
        }
        RelatedPerson person = new RelatedPerson();
        person.setUid(contactId);
        person.setType(String.valueOf(contact.getType()));
        person.setName(contact.getName());
        person.setAvatar(contact.getAvatar());
        person.setMobile(contact.getMobile());
        person.setEmail(contact.getEmail());
        ArrayList<RelationInfo> relations = new ArrayList<RelationInfo>();
        for (Integer type : relationTypes) {
            ArrayList<RelationInfo> found = ContactQuery2.queryRelations(context, contactId, userId, type);
            if (found != null) {
                relations.addAll(found);
            }
        }
        person.setRelations(relations);
        return person;
    }

    /**
     * The contact type (2 organisation, 7 group, 11 class, people 1, 12, 13 ...) that a type code
     * names; 0 for none.
     */
    public static int toContactType(String typeCode) {
        if (StringUtils.isEmpty(typeCode)) {
            return 0;
        }
        try {
            return Integer.parseInt(typeCode.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toContactType(int typeCode) {
        return typeCode;
    }

    /**
     * Whether the logged-in user's contacts hold organisations (classes, groups): he belongs to a
     * school.
     */
    public static boolean supportsOrganizations(Context context) {
        return !StringUtils.isEmpty(UserRole.getCompanyId(context, UserInfo.getInstance().getUserId()));
    }

    /**
     * What the user may do in the organisation orgId (a class): 2 as one of the school's admins,
     * 1 as its manager (or, with teachers, as one of its teachers), 0 nothing.
     */
    public static int getPermission(Context context, String orgId, String userId, boolean teachers) {
        if (UserRole.isAdmin(context, userId)) {
            return 2;
        }
        boolean own = !StringUtils.isEmpty(orgId) && orgId.equals(UserRole.getOrgId(context, userId));
        if (own && (UserRole.isManager(context, userId) || (teachers && UserRole.canEdit(context, userId)))) {
            return 1;
        }
        return 0;
    }

    /**
     * Whether the contact lists show the school's organisations (see supportsOrganizations).
     */
    public static boolean isEnabled(Context context) {
        return supportsOrganizations(context);
    }

    /** The request type of submit (roles in the company) that its callers' answers carry. */
    public static final int TYPE_SUBMIT_ROLE = 780;

    /** What submit sends: the contacts and the role they get. */
    private static final class RoleChange {
        private String[] contactIds;
        private String role;
    }

    /**
     * Gives contacts a role in the user's company (POST /rest/company/role/{userId}.json),
     * answered with the company's accounts of that role (a PimInfoDetailResp).
     */
    private static final class RoleRequest extends HttpRequestTemplate {
        @Override
        protected String getMethod(int action, ResponseHeader header) {
            return "POST";
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            return AvatarUrls.formatUrl("/rest/company/role/%1$s.json", ((Object[]) header.getParams())[0]);
        }

        @Override
        protected HttpEntity getEntity(int action, ResponseHeader header) {
            try {
                StringEntity entity = new StringEntity(JsonUtils.getGson().toJson(((Object[]) header.getParams())[1]), "UTF-8");
                entity.setContentType("application/json; charset=utf-8");
                return entity;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(cn.rallatra.mforce.logic.transport.data.PimInfoDetailResp.class);
        }
    }

    /**
     * Gives the contacts a role in the user's company ("2": system manager) as request 780; the
     * callback gets the answer. Returns whether the request went out.
     */
    public final boolean submit(String[] contactIds, String role, RequestCallback callback) {
        String userId = UserInfo.getInstance().getUserId();
        if (contactIds == null || contactIds.length == 0 || StringUtils.isEmpty(userId)) {
            return false;
        }
        RoleChange change = new RoleChange();
        change.contactIds = contactIds;
        change.role = role;
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_SUBMIT_ROLE);
        header.setParams(new Object[] {userId, change});
        header.setCallback(callback);
        return new RoleRequest().submit(header) >= 0;
    }

    /** Makes the contacts members of the organisation they were picked for (see addMembers). */
    public final boolean submitToOrg(ArrayList<String> contactIds, String orgId, String status,
            RequestCallback callback) {
        return addMembers(contactIds, orgId, status, callback);
    }

    /**
     * Moves an organisation below another one (its parentId changes) as request 770 (see
     * addMembers for the answer). Returns whether the request went out.
     */
    public final boolean updateParentOrganization(final String orgId, final String parentId,
            final RequestCallback callback) {
        if (StringUtils.isEmpty(orgId) || StringUtils.isEmpty(parentId)) {
            return false;
        }
        final Context context = getContext().getApplicationContext();
        final String userId = UserInfo.getInstance().getUserId();
        OrgUser org = new OrgUser();
        try {
            org.setId(Long.parseLong(orgId));
        } catch (NumberFormatException e) {
            return false;
        }
        org.setParentId(parentId);
        ArrayList<OrgUser> users = new ArrayList<OrgUser>();
        users.add(org);
        JsonData data = new JsonData();
        data.setUsers(users);
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_ADD_MEMBERS);
        header.setParams(data);
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getData() instanceof PimInfoResp) {
                    PimInfoResp resp = (PimInfoResp) response.getData();
                    SyncData answer = resp.getPimInfo();
                    if (resp.getResultCode() == 1 && answer != null
                            && storeRelations(context, parentId, answer, userId)) {
                        response.setResultCode(1);
                    }
                }
                callback.onResponse(response);
            }
        });
        return new MemberRequest().submit(header) >= 0;
    }

    /**
     * Makes the contact the parents' committee delegate (relation level, e.g. "5") of the students
     * (relations of the class) as request 770, or of the organisation when no student is given,
     * and stores the relations the server answers. The listener gets the answer on the main
     * thread, with result code 1 once they are stored. Returns whether the request went out.
     */
    public final boolean submitCommitteeDelegate(String contactId, final String orgId, String level,
            ArrayList<ContactQuery2> students, ActionClickListener listener) {
        if (StringUtils.isEmpty(contactId) || StringUtils.isEmpty(orgId)) {
            return false;
        }
        ArrayList<GroupRelation> relations = new ArrayList<GroupRelation>();
        ArrayList<String> groupIds = new ArrayList<String>();
        if (students != null) {
            for (ContactQuery2 student : students) {
                if (student.getRelatedId() != null && !groupIds.contains(student.getRelatedId())) {
                    groupIds.add(student.getRelatedId());
                }
            }
        }
        if (groupIds.isEmpty()) {
            groupIds.add(orgId);
        }
        for (String groupId : groupIds) {
            GroupRelation relation = new GroupRelation();
            relation.setContactId(contactId);
            relation.setGroupId(groupId);
            relation.setName(level);
            relation.setType("1");
            relations.add(relation);
        }
        JsonData data = new JsonData();
        data.setRelations(relations);
        final Context context = getContext().getApplicationContext();
        final String userId = UserInfo.getInstance().getUserId();
        final RequestCallback callback = new RequestCallback(listener);
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_ADD_MEMBERS);
        header.setParams(data);
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getData() instanceof PimInfoResp) {
                    PimInfoResp resp = (PimInfoResp) response.getData();
                    SyncData answer = resp.getPimInfo();
                    if (resp.getResultCode() == 1 && answer != null
                            && storeRelations(context, orgId, answer, userId)) {
                        response.setResultCode(1);
                    }
                }
                callback.onResponse(response);
            }
        });
        return new MemberRequest().submit(header) >= 0;
    }

    // ---- changes of members and persons from the school info and edit screens (PUT /rest/org/modify.json)

    /** The request types that the info and edit screens tell answers apart by. */
    public static final int TYPE_UPDATE_PERSON = 770;
    public static final int TYPE_REMOVE_MEMBERS = 771;
    public static final int TYPE_DELETE = 779;

    /**
     * Sends the change as a modify request of the given type and stores the entries and relations
     * the server answers; the callback gets result code 1 once they are stored.
     */
    private boolean submitModify(int type, JsonData data, final String orgId, final RequestCallback callback) {
        final Context context = getContext().getApplicationContext();
        final String userId = UserInfo.getInstance().getUserId();
        ResponseHeader header = new ResponseHeader();
        header.setType(type);
        header.setParams(data);
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getData() instanceof PimInfoResp) {
                    PimInfoResp resp = (PimInfoResp) response.getData();
                    SyncData answer = resp.getPimInfo();
                    if (resp.getResultCode() == 1 && answer != null
                            && storeRelations(context, orgId, answer, userId)) {
                        response.setResultCode(1);
                    }
                }
                callback.onResponse(response);
            }
        });
        return new MemberRequest().submit(header) >= 0;
    }

    /** A relation of contactId in groupId; operation "d" removes it. */
    private static GroupRelation relationOf(String contactId, String groupId, String operation) {
        GroupRelation relation = new GroupRelation();
        relation.setContactId(contactId);
        relation.setGroupId(groupId);
        relation.setOperation(operation);
        return relation;
    }

    /** An entry (person or organisation) named by its id, with the state it is to take (null: unchanged). */
    private static OrgUser entryOf(String contactId, String state) {
        OrgUser user = new OrgUser();
        user.setId(Long.parseLong(contactId));
        user.setState(state);
        return user;
    }

    /**
     * Takes the contacts out of the organisation orgId (their relations are removed), as request 771.
     * status is the relation status they leave. Returns whether the request went out.
     */
    public final boolean removeMembers(ArrayList<String> contactIds, String orgId, String status, RequestCallback callback) {
        if (contactIds == null || contactIds.isEmpty() || StringUtils.isEmpty(orgId)) {
            return false;
        }
        ArrayList<GroupRelation> relations = new ArrayList<GroupRelation>();
        for (String contactId : contactIds) {
            GroupRelation relation = relationOf(contactId, orgId, "d");
            relation.setType(status);
            relations.add(relation);
        }
        JsonData data = new JsonData();
        data.setRelations(relations);
        return submitModify(TYPE_REMOVE_MEMBERS, data, orgId, callback);
    }

    /**
     * Removes the person contactId from the organisation groupId, as request 779; when it is the
     * person's own organisation (isOwn) the person is deleted as well. remark and clientId name the
     * change for the server's log.
     */
    public final boolean deleteMember(String groupId, String contactId, String remark, String clientId, boolean isOwn,
            RequestCallback callback) {
        if (StringUtils.isEmpty(groupId) || StringUtils.isEmpty(contactId)) {
            return false;
        }
        JsonData data = new JsonData();
        ArrayList<GroupRelation> relations = new ArrayList<GroupRelation>();
        relations.add(relationOf(contactId, groupId, "d"));
        data.setRelations(relations);
        if (isOwn) {
            ArrayList<OrgUser> users = new ArrayList<OrgUser>();
            users.add(entryOf(contactId, "d"));
            data.setUsers(users);
        }
        return submitModify(TYPE_DELETE, data, groupId, callback);
    }

    /**
     * Changes the organisation groupId's state as request 779 ("d" dismisses it), on behalf of its
     * owner memberId. Returns whether the request went out.
     */
    public final boolean updateGroup(String groupId, String memberId, String remark, String state, String clientId,
            RequestCallback callback) {
        if (StringUtils.isEmpty(groupId)) {
            return false;
        }
        OrgUser group = entryOf(groupId, state);
        if (!StringUtils.isEmpty(memberId)) {
            group.setOwnerId(Long.parseLong(memberId));
        }
        ArrayList<OrgUser> users = new ArrayList<OrgUser>();
        users.add(group);
        JsonData data = new JsonData();
        data.setUsers(users);
        return submitModify(TYPE_DELETE, data, groupId, callback);
    }

    /**
     * Ends the relation of contactId with its organisation orgId as request 779 (operation "d"
     * also deletes the person). Returns whether the request went out.
     */
    public final boolean deleteRelation(String contactId, String userId, String orgId, String operation, String clientId,
            RequestCallback callback) {
        if (StringUtils.isEmpty(contactId) || StringUtils.isEmpty(orgId)) {
            return false;
        }
        JsonData data = new JsonData();
        ArrayList<GroupRelation> relations = new ArrayList<GroupRelation>();
        relations.add(relationOf(contactId, orgId, operation));
        data.setRelations(relations);
        ArrayList<OrgUser> users = new ArrayList<OrgUser>();
        users.add(entryOf(contactId, operation));
        data.setUsers(users);
        return submitModify(TYPE_DELETE, data, orgId, callback);
    }

    /** The student deleteRelation's way: submitDelete(contactId, classId, userId, operation, clientId). */
    public final boolean submitDelete(String contactId, String classId, String userId, String operation,
            String clientId, RequestCallback callback) {
        return deleteRelation(contactId, userId, classId, operation, clientId, callback);
    }

    /**
     * Saves the changed fields of a person (those set in person) as request 770, with its relations
     * (status "d": removed). Returns whether the request went out.
     */
    public final boolean updatePerson(RelatedPerson person, RequestCallback callback) {
        if (person == null || StringUtils.isEmpty(person.getUid())) {
            return false;
        }
        OrgUser user = entryOf(person.getUid(), null);
        user.setName(person.getName());
        user.setMobile(person.getMobile());
        ArrayList<OrgUser> users = new ArrayList<OrgUser>();
        users.add(user);
        ArrayList<GroupRelation> relations = new ArrayList<GroupRelation>();
        if (person.getRelations() != null) {
            for (RelationInfo info : person.getRelations()) {
                if (!StringUtils.isEmpty(info.getOrgId())) {
                    relations.add(relationOf(person.getUid(), info.getOrgId(), "d".equals(info.getStatus()) ? "d" : null));
                }
            }
        }
        JsonData data = new JsonData();
        data.setUsers(users);
        data.setRelations(relations);
        return submitModify(TYPE_UPDATE_PERSON, data, null, callback);
    }

    /**
     * Saves a student's changed name, class, position and mobile (avatarPath: a new avatar already
     * uploaded, or null) as request 770; a changed class moves the student into it.
     */
    public final boolean submitUpdate(String contactId, String avatarPath, String name, String classId, String position,
            String mobile, RequestCallback callback) {
        if (StringUtils.isEmpty(contactId)) {
            return false;
        }
        OrgUser user = entryOf(contactId, null);
        user.setName(name);
        user.setAvatar(avatarPath);
        user.setPosition(position);
        user.setMobile(mobile);
        JsonData data = new JsonData();
        ArrayList<OrgUser> users = new ArrayList<OrgUser>();
        users.add(user);
        data.setUsers(users);
        String oldClassId = Contact.getOrgIdById(getContext(), contactId, UserInfo.getInstance().getUserId());
        if (!StringUtils.isEmpty(classId) && !classId.equals(oldClassId)) {
            user.setClassId(Long.parseLong(classId));
            ArrayList<GroupRelation> relations = new ArrayList<GroupRelation>();
            if (!StringUtils.isEmpty(oldClassId)) {
                relations.add(relationOf(contactId, oldClassId, "d"));
            }
            GroupRelation joined = relationOf(contactId, classId, null);
            joined.setType("1");
            relations.add(joined);
            data.setRelations(relations);
        }
        return submitModify(TYPE_UPDATE_PERSON, data, classId, callback);
    }

    // ---- The company screen's requests and the choice lists' items ----

    /** The request types the company screen's answers carry: its icon saved, its admins, admins removed. */
    public static final int TYPE_SAVE_AVATAR = 770;
    public static final int TYPE_LOAD_MEMBERS = 780;
    public static final int TYPE_REMOVE_ADMINS = 781;
    /** The request type of fetchPimInfo. */
    public static final int TYPE_POSITIONS = 782;

    /**
     * The company's admins (GET /rest/company/admins/{companyId}.json), their removal (POST
     * /rest/company/admins/remove.json), a contact's icon (POST /rest/contact/avatar.json) and an
     * organisation's positions (GET /rest/org/listOrgPositions/{orgId}.json).
     */
    private static final class CompanyRequest extends HttpRequestTemplate {
        @Override
        protected String getMethod(int action, ResponseHeader header) {
            return action == TYPE_REMOVE_ADMINS || action == TYPE_SAVE_AVATAR ? "POST" : "GET";
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            switch (action) {
                case TYPE_LOAD_MEMBERS:
                    return AvatarUrls.formatUrl("/rest/company/admins/%1$s.json", header.getParams());
                case TYPE_REMOVE_ADMINS:
                    return AvatarUrls.buildUrl("/rest/company/admins/remove.json");
                case TYPE_SAVE_AVATAR:
                    return AvatarUrls.buildUrl("/rest/contact/avatar.json");
                default:
                    return AvatarUrls.formatUrl("/rest/org/listOrgPositions/%1$s.json", header.getParams());
            }
        }

        @Override
        protected HttpEntity getEntity(int action, ResponseHeader header) {
            if (action != TYPE_REMOVE_ADMINS && action != TYPE_SAVE_AVATAR) {
                return null;
            }
            try {
                StringEntity entity = new StringEntity(JsonUtils.getGson().toJson(header.getParams()), "UTF-8");
                entity.setContentType("application/json; charset=utf-8");
                return entity;
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            switch (action) {
                case TYPE_LOAD_MEMBERS:
                case TYPE_REMOVE_ADMINS:
                    return new ClassResponseContext(PimInfoDetailResp.class);
                case TYPE_SAVE_AVATAR:
                    return new ClassResponseContext(BaseResp.class);
                default:
                    return new ClassResponseContext(PimInfoReply.class);
            }
        }
    }

    private static boolean submitCompanyRequest(int type, Object params, ActionClickListener callback) {
        ResponseHeader header = new ResponseHeader();
        header.setType(type);
        header.setParams(params);
        header.setCallback(callback);
        return new CompanyRequest().submit(header) >= 0;
    }

    /**
     * Asks for the admin accounts of the company (request 780, a PimInfoDetailResp whose
     * accounts are the admins). Returns whether the request went out.
     */
    public final boolean loadMembers(String companyId, RequestCallback callback) {
        return submitCompanyRequest(TYPE_LOAD_MEMBERS, companyId, callback);
    }

    /**
     * Takes the admin role of the type ("1" system admin) from the contacts, in the logged-in
     * user's company (request 781, answered with the remaining admins). Returns whether the
     * request went out.
     */
    public final boolean removeMembers(String[] contactIds, String type, RequestCallback callback) {
        String companyId = UserRole.getCompanyId(getContext(), UserInfo.getInstance().getUserId());
        if (contactIds == null || contactIds.length == 0 || StringUtils.isEmpty(companyId)) {
            return false;
        }
        java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
        params.put("companyId", companyId);
        params.put("type", type);
        params.put("contactIds", contactIds);
        return submitCompanyRequest(TYPE_REMOVE_ADMINS, params, callback);
    }

    /**
     * Gives the contact the uploaded icon (request 770, a BaseResp) with its name, phone and
     * email (and its remark, may be null); once the server took it, the stored contact shows the
     * icon. Returns whether the request went out.
     */
    public final boolean saveAvatar(final String contactId, final String avatar, String name, String phone,
            String email, String remark, final RequestCallback callback) {
        if (StringUtils.isEmpty(contactId) || StringUtils.isEmpty(avatar)) {
            return false;
        }
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("contactId", contactId);
        params.put("avatar", avatar);
        params.put("name", name);
        params.put("phone", phone);
        params.put("email", email);
        params.put("remark", remark);
        return submitAvatar(contactId, avatar, params, callback);
    }

    /**
     * Gives a class (or another organisation) the uploaded icon, as saveAvatar does for a person
     * (request 770): the class's name, its grade orgId and position travel with it (remark may be
     * null); once the server took it, the stored class shows the icon.
     */
    public final boolean updateAvatar(final String contactId, final String avatar, String name, String orgId,
            String position, String remark, final RequestCallback callback) {
        if (StringUtils.isEmpty(contactId) || StringUtils.isEmpty(avatar)) {
            return false;
        }
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("contactId", contactId);
        params.put("avatar", avatar);
        params.put("name", name);
        params.put("orgId", orgId);
        params.put("position", position);
        params.put("remark", remark);
        return submitAvatar(contactId, avatar, params, callback);
    }

    /** Sends an icon change (saveAvatar, updateAvatar); once the server took it, the stored contact shows the icon. */
    private boolean submitAvatar(final String contactId, final String avatar,
            java.util.HashMap<String, String> params, final RequestCallback callback) {
        final Context context = getContext().getApplicationContext();
        final String userId = UserInfo.getInstance().getUserId();
        return submitCompanyRequest(TYPE_SAVE_AVATAR, params, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getData() instanceof BaseResp
                        && ((BaseResp) response.getData()).getResultCode() == BaseResp.RESULT_SUCCESS) {
                    ContentValues values = new ContentValues();
                    values.put("avatar", avatar);
                    context.getContentResolver().update(CompanyUri.CONTENT_URI, values,
                            "contactId=? AND userId=?", new String[] {contactId, userId});
                    if (contactId.equals(userId)) {
                        context.getContentResolver().update(ContactInfo2.CONTENT_URI, values, "userId=?", new String[] {userId});
                    }
                    response.setResultCode(1);
                }
                callback.onResponse(response);
            }
        });
    }

    /**
     * Asks for the positions of the organisation (a PimInfoReply whose relations are the
     * positions). Returns whether the request went out.
     */
    public final boolean fetchPimInfo(String orgId, String userId, RequestCallback callback) {
        if (StringUtils.isEmpty(orgId) || StringUtils.isEmpty(userId)) {
            return false;
        }
        return submitCompanyRequest(TYPE_POSITIONS, orgId, callback);
    }

    /**
     * The names as choice items: each name once, in their order; null when there is none.
     */
    public static ArrayList<String> buildItems(ArrayList<String> names) {
        if (names == null || names.isEmpty()) {
            return null;
        }
        ArrayList<String> items = new ArrayList<String>();
        for (String name : names) {
            if (!StringUtils.isEmpty(name) && !items.contains(name)) {
                items.add(name);
            }
        }
        return items.isEmpty() ? null : items;
    }

    /**
     * The courses the teacher (contactId) gives in his classes, each once; null when none. A
     * class relation holds its courses joined by ",".
     */
    public static ArrayList<String> queryCourses(Context context, String contactId, String userId) {
        ArrayList<RelationInfo> relations = ContactQuery2.queryRelations(context, contactId, userId, 11);
        if (relations == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (RelationInfo relation : relations) {
            if (!StringUtils.isEmpty(relation.getCourseNames())) {
                java.util.Collections.addAll(names, relation.getCourseNames().split(","));
            }
        }
        return buildItems(names);
    }

    /**
     * The messages the user takes part in other than as their creator: those sent or copied to
     * them, which they are asked to answer.
     */
    public static ArrayList<String> queryMsgIds(Context context, String userId) {
        return cn.rallatra.mforce.logic.store.BaseDao.toStringList(context.getContentResolver().query(
                cn.rallatra.mforce.logic.store.MsgMemberUri.CONTENT_URI, new String[]{"DISTINCT msgId"},
                "memberUserId=? AND userId=? AND memberType!='creator' AND (status NOT IN ('0','d') OR status IS NULL)",
                new String[]{userId, userId}, null), false);
    }

    /**
     * The ids of what the user saved an answer for (their BusinessText rows).
     */
    public static ArrayList<String> loadAnsweredIds(Context context, String userId) {
        return cn.rallatra.mforce.logic.store.BaseDao.toStringList(context.getContentResolver().query(
                cn.rallatra.mforce.logic.store.BusinessContract.CONTENT_URI, new String[]{"refBusinessId"},
                "userId=?", new String[]{userId}, null), false);
    }
}
