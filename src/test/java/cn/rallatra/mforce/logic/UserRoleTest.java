package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * What an identity may do once logged in (the roles the login answer names), and the contact sync
 * of AnswerCache, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRoleTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.stop(app, server);
    }

    private void login(String loginName) {
        final Response[] heard = new Response[1];
        new UserRole(app).login(null, loginName, "123456", 0, "device", null, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
            }
        });
        assertEquals(1, heard[0].getResultCode());
    }

    private boolean syncContacts(String userId) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final int[] result = new int[1];
        assertTrue(new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                result[0] = response.getResultCode();
                done.countDown();
            }
        }, userId));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0] == 1;
    }

    private int countContacts(String userId) {
        Cursor cursor = app.getContentResolver().query(CompanyUri.CONTENT_URI, new String[] {"contactId"},
                "userId=?", new String[] {userId}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** An account set up on another phone: its first login here still pulls its messages (userinit). */
    @Test
    public void aPhonesFirstLoginPullsTheMessages() throws Exception {
        synchronized (server.state()) {
            server.state().account("1001").initialized = true;
        }
        cn.rallatra.mforce.testing.AppUser user = new cn.rallatra.mforce.testing.AppUser(app);
        try {
            user.logIn("liming");
            int notices = 0;
            for (int i = 0; i < 400 && notices == 0; i++) {
                user.idle();
                Cursor cursor = app.getContentResolver().query(cn.rallatra.mforce.logic.store.MessageContract.CONTENT_URI,
                        new String[] {"_id"}, "appId=? AND userId=?", new String[] {"10001", "1001"}, null);
                notices = cursor.getCount();
                cursor.close();
            }
            assertTrue(notices > 0);
        } finally {
            user.close();
        }
    }

    @Test
    public void loginKeepsTheUsersOwnEntry() {
        login("liming");
        cn.rallatra.mforce.ui.ContactInfo2 self = cn.rallatra.mforce.ui.ContactInfo2.find(app, "1001");
        assertEquals("Li Ming", self.getContactName());
        assertEquals("Sunny Hill Primary School", self.getCompanyName());
    }

    /** The class's page asks by the account; the documentation lets it be the login name as well as the id. */
    @Test
    public void aTeacherIsATeacherByLoginNameAsById() {
        login("liming");
        assertTrue(UserRole.isTeacher(app, "1001"));
        assertTrue(UserRole.isTeacher(app, "liming"));
    }

    @Test
    public void loginDefinesTheAppsOfTheMainTabsAndTheAppListKeepsThem() {
        login("liming");
        assertEquals(java.util.Arrays.asList("10001", "10002", "10004", "10005", "10101", "10102", "10103", "10104",
                "10105", "10106", "10107", "10108", "10109"), appsTabIds());
        cn.rallatra.mforce.extend.school.report.AppListResp installed = cn.rallatra.mforce.utils.JsonUtils.getGson().fromJson(
                "{\"resultCode\":1,\"installedApps\":[{\"appId\":\"10001\",\"name\":\"Notices\",\"typeId\":\"1\"}]}",
                cn.rallatra.mforce.extend.school.report.AppListResp.class);
        assertTrue(AppListSync.store(app, "1001", installed));
        assertEquals(java.util.Arrays.asList("10001"), appsTabIds());
    }

    private java.util.List<String> appsTabIds() {
        return new cn.rallatra.mforce.logic.loader.AppIndexShowCfgQuery(app, true, new String[] {"14"}, "1001")
                .loadConfig().getAllAppIds();
    }

    @Test
    public void subscribedAppBecomesOneOfTheUsersApps() throws Exception {
        login("liming");
        final CountDownLatch done = new CountDownLatch(1);
        final int[] result = new int[1];
        cn.rallatra.mforce.extend.school.report.SubscribeInfo info = new cn.rallatra.mforce.extend.school.report.SubscribeInfo();
        info.setUserId("1001");
        info.setAppId("10003");
        info.setSubscribe("1");
        assertTrue(new AppDataService(app).subscribeApps(java.util.Collections.singletonList(info), "1001",
                new ActionClickListener() {
                    @Override
                    public void onResponse(Response response) {
                        result[0] = ((cn.rallatra.mforce.logic.transport.data.BaseResp) response.getData()).getResultCode();
                        done.countDown();
                    }
                }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1, result[0]);
        assertTrue(AppListSync.refresh());
        for (int i = 0; i < 100 && !hasApps("10003"); i++) {
            Thread.sleep(100);
        }
        assertTrue(hasApps("10001", "10003"));
    }

    private boolean hasApps(String... appIds) {
        java.util.List<String> ids = cn.rallatra.mforce.logic.store.AppEntry.listActiveAppIds(app, "1001");
        return ids != null && ids.containsAll(java.util.Arrays.asList(appIds));
    }

    @Test
    public void operationFiguresOfTheSchoolCountItsPeople() throws Exception {
        login("liming");
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] data = new Object[1];
        assertTrue(new ClientDataLoader(app).load("100", true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                data[0] = response.getData();
                done.countDown();
            }
        }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        com.google.gson.JsonObject row = ((cn.rallatra.mforce.logic.transport.data.TableRowsResp) data[0]).getRows()
                .get(0).getAsJsonObject();
        int total = row.get("totalCount").getAsInt();
        assertTrue(total > 0 && row.get("activatedCount").getAsInt() <= total);
    }

    @Test
    public void headTeacherManagesOnlyHisOwnClass() {
        login("liming");
        assertTrue(UserRole.isManager(app, "1001"));
        assertTrue(UserRole.hasEditPermission(app, "111"));
        assertFalse(UserRole.hasEditPermission(app, "112"));
        assertEquals(1, AnswerCache.getPermission(app, "111", "1001", false));
        assertEquals(0, AnswerCache.getPermission(app, "112", "1001", true));
        assertFalse(UserRole.isAdmin(app, "1001"));
        assertFalse(UserRole.canRecharge(app, "1001"));
        assertEquals("100", UserRole.getSchoolId(app, "1001"));
    }

    @Test
    public void principalAdministersEveryClass() {
        login("zhaolei");
        assertTrue(UserRole.isAdmin(app, "1003"));
        assertTrue(UserRole.canRecharge(app, "1003"));
        assertEquals(2, AnswerCache.getPermission(app, "112", "1003", false));
        assertTrue(UserRole.hasEditPermission(app, "112"));
        assertFalse(UserRole.isAdmin(app, "1001"));
    }

    @Test
    public void contactSyncReplacesTheStoredContacts() throws Exception {
        login("chenhua");
        ContentValues stale = new ContentValues();
        stale.put("contactId", "999");
        stale.put("name", "Left the school");
        stale.put("userId", "3001");
        app.getContentResolver().insert(CompanyUri.CONTENT_URI, stale);

        assertTrue(syncContacts("3001"));
        // 4 organisations (school, grade, two classes), 12 people of the school and the help desk, the stale entry gone
        assertEquals(17, countContacts("3001"));
        assertEquals(null, Contact.findById(app, "999", "3001"));
        Contact child = UserRole.getStudent(app, "3001");
        assertNotNull(child);
        assertEquals("2001", child.getContactId());
        assertEquals(0, countContacts("1001"));
    }

    @Test
    public void contactSyncOfAnotherUserIsRefused() throws Exception {
        login("chenhua");
        assertFalse(syncContacts("3002"));
        assertEquals(0, countContacts("3002"));
    }
}
