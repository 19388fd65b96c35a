package cn.rallatra.mforce.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;

import cn.rallatra.mforce.logic.loader.AppMsgDataLoaders.AppIndexShowCfg;
import cn.rallatra.mforce.logic.store.AppContract;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.loader.AppIndexLoader2;
import cn.rallatra.mforce.logic.loader.AppIndexShowCfgQuery;
import cn.rallatra.mforce.logic.loader.SelectedAppsLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The app grids' configuration as the loaders build it from the app table: grouping by display
 * mode, the apps left out (deleted, hidden, another user's), the selected apps only, and the
 * grid's sections with its contacts entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLoadersTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        insert("a1", "u1", "14", "1", null, "A1", 2);
        insert("a2", "u1", "12", "1", null, "A2", 1);
        insert("a3", "u1", "1", "1", null, "A3", 3);
        insert("a4", "u1", "14", "d", null, "Deleted", 4);
        insert("a5", "u1", "14", "1", "android", "Hidden", 5);
        insert("a6", "u2", "14", "1", null, "Other user's", 6);
        insert("a7", "u1", "4", "1", null, "Not shown", 7);
    }

    @After
    public void tearDown() {
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }

    private void insert(String appId, String userId, String displayMode, String status, String hc,
            String name, int sort) {
        ContentValues values = new ContentValues();
        values.put("appId", appId);
        values.put("userId", userId);
        values.put("displayMode", displayMode);
        values.put("status", status);
        values.put("hc", hc);
        values.put("name", name);
        values.put("sort", sort);
        values.put("showRule", "");
        app.getContentResolver().insert(AppContract.CONTENT_URI, values);
    }

    @Test
    public void indexLoaderGroupsTheUsersVisibleAppsByPlace() {
        @SuppressWarnings("unchecked")
        HashMap<String, AppIndexShowCfg> result = (HashMap<String, AppIndexShowCfg>)
                new AppIndexLoader2(app, "u1").loadInBackground();

        assertEquals(Arrays.asList("a2", "a1"), result.get("index").getAllAppIds());
        assertEquals(Arrays.asList("a3"), result.get("message").getAllAppIds());
        assertNull(result.get("my"));
        assertEquals(Arrays.asList("a2", "a1", "a3"), result.get("all").getAllAppIds());
        assertEquals("A2", result.get("index").getSimpleAppInfo("a2").getName());
    }

    @Test
    public void gridShowsItsModesWithTheContactsEntryFirst() {
        AppIndexShowCfg cfg = (AppIndexShowCfg) new AppIndexShowCfgQuery(app, true,
                new String[] {"14", "12"}, "u1").loadInBackground();
        assertEquals(Arrays.asList("a1"), cfg.getDisplayModeToAppIds().get("14"));
        assertEquals(Arrays.asList("a2"), cfg.getDisplayModeToAppIds().get("12"));
        assertNull(cfg.getSimpleAppInfo("a3"));

        List<?> items = (List<?>) new AppsLoader(app, cfg, "u1").loadInBackground();
        // the contacts entry, the "14" apps, a divider, the "12" apps
        assertEquals(4, items.size());
        assertEquals("505050", ((AppItem) items.get(0)).getId());
        assertEquals("a1", ((AppItem) items.get(1)).getId());
        assertNull(items.get(2));
        assertEquals("a2", ((AppItem) items.get(3)).getId());
    }

    @Test
    public void selectedAppsLoaderReadsOnlyTheSelectedApps() {
        AppIndexShowCfg cfg = (AppIndexShowCfg) new SelectedAppsLoader(app, "u1",
                new ArrayList<String>(Arrays.asList("a3", "a4", "a6"))).loadInBackground();
        assertEquals(Arrays.asList("a3"), cfg.getAllAppIds());
    }
}
