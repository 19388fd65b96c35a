package cn.rallatra.mforce.extend.school.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.extend.school.api.model.course.CourseListResponse;
import cn.rallatra.mforce.extend.school.report.AppCatalog;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.ManagerListResp;
import cn.rallatra.mforce.extend.school.report.MsgListResp;
import cn.rallatra.mforce.extend.school.report.PimInfoHolder;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.extend.school.report.ScoreReport;
import cn.rallatra.mforce.extend.school.report.SocialResp;
import cn.rallatra.mforce.logic.ContactCache;
import cn.rallatra.mforce.logic.RankQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.transport.data.TableRowsResp;
import cn.rallatra.mforce.testing.LocalServer;
import cn.rallatra.mforce.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The request classes of extend/school/api against a server on localhost: what each action sends,
 * how an answer is read, and what reaches the listener when the exchange fails.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestClassesTest {

    private LocalServer server;
    private final List<Response> heard = new ArrayList<Response>();
    private final ActionClickListener listener = new ActionClickListener() {
        @Override
        public void onResponse(Response response) {
            heard.add(response);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(AppConfig.SERVER_PROPERTY);
        UserInfo.getInstance().setSession(null);
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        ListMessageDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    private Response awaitHeard(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && heard.size() < count; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return heard.get(count - 1);
    }

    private Response send(HttpRequestTemplate request, int type, Object params) {
        ResponseHeader header = new ResponseHeader();
        header.setType(type);
        header.setParams(params);
        header.setCallback(listener);
        return request.execute(header);
    }

    @Test
    public void commonNumberActionsSendTheirMethodsPathsAndBodies() {
        final AppCatalog body = new AppCatalog();
        body.setName("Li Lei");
        CommonNumberParams params = new CommonNumberParams() {
            public String getType() { return "t1"; }
            public String getOwnerId() { return "o2"; }
            public int getPageNo() { return 3; }
            public String getKeyword() { return "wang wu"; }
            public AppCatalog getBody() { return body; }
        };
        UserInfo.getInstance().setSession("tok");
        CommonNumberRequest request = new CommonNumberRequest();
        for (int action = 0; action <= 4; action++) {
            send(request, action, params);
        }
        assertEquals(Arrays.asList("GET /rest/commonnumber/t1/o2/3.json",
                "GET /rest/commonnumber/query/type/t1.json",
                "GET /rest/commonnumber/search/type/t1/o2/wang%20wu/3.json",
                "POST /rest/commonnumber/search/t1/o2/3.json",
                "POST /rest/commonnumber/relation/add.json"), server.requests);
        assertEquals(body.toJsonString(), server.bodies.get(3));
        assertEquals(body.toJsonString(), server.bodies.get(4));
        assertTrue(server.exchanges.get(4).getRequestHeaders().getFirst("Content-Type")
                .startsWith("application/json"));
        assertEquals("tok", server.exchanges.get(0).getRequestHeaders().getFirst("Token"));
        assertEquals(5, heard.size());
        assertTrue(heard.get(4).getData() instanceof AppCatalog);
    }

    @Test
    public void mailboxManagerActionsSendTheirMethodsPathsAndBodies() {
        final ManagerListResp body = new ManagerListResp();
        body.setManagers(new ArrayList<cn.rallatra.mforce.extend.school.report.Manager>());
        MailboxManagerParams params = new MailboxManagerParams() {
            public String getMailboxId() { return "m9"; }
            public ManagerListResp getBody() { return body; }
        };
        MailboxManagerRequest request = new MailboxManagerRequest();
        for (int action = 0; action <= 2; action++) {
            send(request, action, params);
        }
        assertEquals(Arrays.asList("GET /rest/principal/mailbox/list_managers/m9.json",
                "POST /rest/principal/mailbox/add_manager/m9.json",
                "POST /rest/principal/mailbox/del_manager/m9.json"), server.requests);
        assertEquals("", server.bodies.get(0));
        assertEquals(body.toJsonString(), server.bodies.get(1));
        assertEquals(body.toJsonString(), server.bodies.get(2));
    }

    @Test
    public void footprintActionsFillTheirPaths() {
        FootprintParams params = new FootprintParams() {
            public String getFromId() { return "f"; }
            public String getCompanyId() { return "c"; }
            public String getTargetId() { return "t"; }
        };
        FootprintRequest request = new FootprintRequest();
        for (int action = 1; action <= 8; action++) {
            send(request, action, params);
        }
        assertEquals(Arrays.asList("GET /rest/org/active/c/t.json", "GET /rest/org/active/company/c.json",
                "GET /rest/org/vcard/t.json", "GET /rest/footprint/usage/c/t.json",
                "GET /rest/footprint/flower/f/t.json", "GET /rest/footprint/single/flower/f/t.json",
                "GET /rest/footprint/single/encourage/f/c/t.json",
                "GET /rest/footprint/encourage/f/c/t.json"), server.requests);
    }

    @Test
    public void socialActionsFillTheirPathsAndTheAnswerIsReadIntoSocialResp() {
        SocialParams params = new SocialParams() {
            public String getSocialId() { return "42"; }
            public String getHomepageUserId() { return "u7"; }
            public String getScope() { return "s"; }
        };
        server.answer(200, "{\"resultCode\":1,\"homePage\":{\"signature\":\"hi\",\"schoolName\":\"No. 1\"}}");
        SocialRequest request = new SocialRequest();
        for (int action = 0; action <= 2; action++) {
            send(request, action, params);
        }
        assertEquals(Arrays.asList("GET /rest/social/homepage/u7.json", "GET /rest/social/42.json",
                "GET /rest/vke/s/42.json"), server.requests);
        Response response = heard.get(0);
        assertEquals(Response.STATUS_SUCCESS, response.getStatus());
        assertEquals(0, response.getHeader().getType());
        SocialResp resp = (SocialResp) response.getData();
        assertEquals(1, resp.getResultCode());
        assertEquals("hi", resp.getHomePage().getSignature());
        assertEquals("No. 1", resp.getHomePage().getSchoolName());
    }

    @Test
    public void appListActionsPickTheServiceVersionAndTheLegacyAnswerIsRead() {
        server.answer(200, "{\"result_code\":1,\"req_time_stamp\":\"99\",\"data\":[{\"msg_id\":\"n\"}]}");
        QueryParams legacy = new QueryParams() {
            public String getQueryKey() { return "news"; }
            public String getTimestamp() { return "123"; }
            public boolean isLegacyQuery() { return true; }
        };
        AppListRequest request = new AppListRequest();
        send(request, 1, legacy);
        send(request, 1, new QueryParams() {
            public String getQueryKey() { return "news"; }
            public String getTimestamp() { return ""; }
            public boolean isLegacyQuery() { return false; }
        });
        send(request, 2, new AppListParams() {
            public String getCompanyId() { return "c5"; }
            public String getTimestamp() { return "7"; }
        });
        assertEquals(Arrays.asList("GET /service/v1/query/news.json?timestamp=123",
                "GET /service/v2/query/news.json", "GET /service/app/list.json?companyId=c5&timestamp=7"),
                server.requests);
        MsgListResp legacyAnswer = (MsgListResp) heard.get(0).getData();
        assertEquals(1, legacyAnswer.getResultCode());
        assertEquals("99", legacyAnswer.getReqTimeStamp());
        assertEquals("n", legacyAnswer.getData().get(0).getName());
        assertNull(((MsgListResp) heard.get(1).getData()).getReqTimeStamp());
    }

    @Test
    public void gradeAndOrgActionsSendTheirMethodsPathsAndBodies() {
        GradeRequest grades = new GradeRequest();
        GradeParams gradeParams = new GradeParams() {
            public String getClassId() { return "c2"; }
            public String getGradeId() { return "g1"; }
            public String getTermId() { return "t3"; }
        };
        for (int action = 1; action <= 4; action++) {
            send(grades, action, gradeParams);
        }
        OrgRequest org = new OrgRequest();
        Object orgId = new OrgIdParams() {
            public String getOrgId() { return "o1"; }
        };
        final JsonData member = new JsonData();
        OrgParams change = new OrgParams() {
            public JsonData getMember() { return member; }
        };
        send(org, 0, orgId);
        send(org, 1, orgId);
        send(org, 2, change);
        send(org, 3, change);
        send(org, 4, orgId);
        send(org, 5, orgId);
        send(org, 6, new DismissClassParams() {
            public String getClassId() { return "c9"; }
        });
        assertEquals(Arrays.asList("GET /rest/grade/g1/c2/t3.json", "GET /rest/grade/g1.json",
                "GET /rest/grade/parent/g1/c2.json", "GET /rest/grade/otherclass/c2.json",
                "GET /rest/org/listStudentPositions/o1.json", "GET /rest/org/listParentsRelation/o1.json",
                "POST /rest/org/add.json", "PUT /rest/org/modify.json", "GET /rest/org/listCourse/o1.json",
                "GET /rest/org/listOrgPositions/o1.json", "GET /rest/org/dismissClass/c9.json"),
                server.requests);
        PimInfoHolder holder = new PimInfoHolder();
        holder.setPimInfo(member);
        assertEquals(JsonUtils.getGson().toJson(holder), server.bodies.get(6));
        assertEquals(server.bodies.get(6), server.bodies.get(7));
        assertTrue(heard.get(0).getData() instanceof ScoreReport);
        assertTrue(heard.get(4).getData() instanceof PimInfoResp);
    }

    @Test
    public void courseListsFillTheirPathsAndOnlyAListWithCoursesIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CourseRequestHelper helper = new CourseRequestHelper(app);
        String listKey = CourseRequestHelper.buildListKey("1", "a1", "u1", "s1");
        server.answer(200, "{\"resultCode\":1,\"updateTime\":9,\"items\":[{\"id\":7,\"name\":\"Grade 1\"}]}");
        assertTrue(helper.requestList("a1", "s1", "1", "u1", 0, listener));
        Response list = awaitHeard(1);
        assertTrue(helper.requestSubList("a1", "s1", "7", "u1", 5, listener));
        awaitHeard(2);
        server.answer(200, "{\"resultCode\":1,\"updateTime\":9,\"items\":[]}");
        assertTrue(helper.requestList("a1", "s1", "1", "u1", 9, listener));
        Response current = awaitHeard(3);

        assertEquals(Arrays.asList("GET /rest/course/list/a1/s1/1.json?updateTime=0",
                "GET /rest/course/sub/a1/s1/7.json?updateTime=5",
                "GET /rest/course/list/a1/s1/1.json?updateTime=9"), server.requests);
        assertEquals(1, list.getResultCode());
        assertEquals(0, current.getResultCode());
        String kept = Setting.getValue(app, "u1", listKey);
        assertEquals(((CourseListResponse) list.getData()).toJson(), kept);
        assertEquals("Grade 1", CourseListResponse.fromJson(kept).getItems().get(0).getName());
        assertEquals(Long.valueOf(9), CourseListResponse.fromJson(Setting.getValue(app, "u1",
                CourseRequestHelper.buildSubListKey(null, "a1", "u1", "s1", "7"))).getUpdateTime());
    }

    @Test
    public void rankAndLinkRequestsFillTheirPathsAndAPreviewWithATitleIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(new RankQuery(app).fetchActivated("100", true, listener));
        awaitHeard(1);
        assertTrue(new RankQuery(app).fetchDynamic("111", false, listener));
        awaitHeard(2);
        ContactCache cache = ContactCache.getInstance(app);
        server.answer(200, "{\"resultCode\":0,\"message\":\"unreadable\"}");
        assertTrue(cache.requestUrlInfo("http://a.test/p?q=1", "u1", false, listener));
        assertEquals(0, awaitHeard(3).getResultCode());
        assertEquals("http://a.test/p?q=1", cache.getUrlInfo("http://a.test/p?q=1", "u1").getTitle());
        server.answer(200, "{\"resultCode\":1,\"title\":\"A page\",\"iconUri\":\"http://a.test/i.png\"}");
        cache.updateContact("http://a.test/p?q=1", "u1");
        for (int i = 0; i < 1000 && cache.getCachedUrlInfo("http://a.test/p?q=1", "u1") == null; i++) {
            Thread.sleep(10);
        }
        assertFalse(cache.requestUrlInfo("http://a.test/p?q=1", "u1", false, listener));
        assertTrue(cache.requestUrlInfo("http://a.test/p?q=1", "u1", true, listener));
        assertEquals(1, awaitHeard(4).getResultCode());

        assertEquals(Arrays.asList("GET /rest/rank/activated/company/100.json",
                "GET /rest/rank/dynamic/group/111.json", "GET /rest/url/info.json?url=http%3A%2F%2Fa.test%2Fp%3Fq%3D1",
                "GET /rest/url/info.json?url=http%3A%2F%2Fa.test%2Fp%3Fq%3D1",
                "GET /rest/url/info.json?url=http%3A%2F%2Fa.test%2Fp%3Fq%3D1"), server.requests);
        assertTrue(heard.get(0).getData() instanceof TableRowsResp);
        assertEquals("A page", cache.getUrlInfo("http://a.test/p?q=1", "u1").getTitle());
        assertNull(cache.getCachedUrlInfo("http://a.test/p?q=1", "u2"));
    }

    @Test
    public void failuresReachTheListenerWithTheirTransportCodes() {
        SocialParams params = new SocialParams() {
            public String getSocialId() { return "42"; }
            public String getHomepageUserId() { return "u7"; }
            public String getScope() { return "s"; }
        };
        server.answer(500, "{\"resultCode\":0,\"message\":\"boom\"}");
        send(new SocialRequest(), 1, params);
        server.answer(200, "not json");
        send(new SocialRequest(), 1, params);
        send(new FootprintRequest(), 9, null);
        send(new FootprintRequest(), 1, null);
        server.stop();
        send(new SocialRequest(), 1, params);

        assertEquals(5, heard.size());
        assertEquals(Response.STATUS_SERVER_ERROR, heard.get(0).getStatus());
        assertNull(heard.get(0).getData());
        assertEquals(Response.STATUS_PARSE_ERROR, heard.get(1).getStatus());
        assertEquals(Response.STATUS_INVALID_REQUEST, heard.get(2).getStatus());
        assertEquals(Response.STATUS_INVALID_REQUEST, heard.get(3).getStatus());
        assertEquals(Response.STATUS_NETWORK_ERROR, heard.get(4).getStatus());
        assertEquals(1, heard.get(4).getHeader().getType());
        assertEquals(2, server.requests.size());
    }

    @Test
    public void submittedRequestsRunOffTheMainThreadAndRequestCallbackBringsThemBack()
            throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Thread[] threads = new Thread[2];
        ResponseHeader header = new ResponseHeader();
        header.setType(0);
        header.setParams(new SocialParams() {
            public String getSocialId() { return "42"; }
            public String getHomepageUserId() { return "u7"; }
            public String getScope() { return "s"; }
        });
        header.setCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                threads[0] = Thread.currentThread();
                new RequestCallback(new ActionClickListener() {
                    @Override
                    public void onResponse(Response r) {
                        threads[1] = Thread.currentThread();
                        heard.add(r);
                    }
                }).onResponse(response);
                done.countDown();
            }
        });
        assertEquals(0, new SocialRequest().submit(header));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(threads[0] != Looper.getMainLooper().getThread());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
        assertEquals(Response.STATUS_SUCCESS, heard.get(0).getStatus());
    }
}
