package cn.rallatra.mforce.extend.school.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.ContactContract;
import cn.rallatra.mforce.ui.LoginTest;
import cn.ixdevan.sxyf.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * Searching an app's official accounts by name against the server stand-in: what it finds is
 * stored as the search's rows (type -2).
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialAccountSearchFragmentTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.pause().stop().destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void searchStoresTheAccountsFoundAndKeepsAFollowedOne() throws Exception {
        StandInSession.logIn(app);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        OfficialAccountSearchFragment fragment = OfficialAccountSearchFragment.newInstance("10004", null, null);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();

        fragment.onSearchQueryChanged("sunny");
        String found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = app.getContentResolver().query(ContactContract.CONTENT_URI, new String[] {"name"},
                    "userId=? AND appId=? AND type=?", new String[] {UserInfo.getInstance().getUserId(), "10004", "-2"}, null);
            if (cursor.moveToFirst()) {
                found = cursor.getString(0) + "/" + cursor.getCount();
            }
            cursor.close();
            Thread.sleep(50);
        }
        assertEquals("Sunny Hill news/1", found);

        // Follow on the row: the row stays in the search's list, now followed
        View root = host.get().getWindow().getDecorView();
        View follow = null;
        for (int i = 0; i < 200 && follow == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            follow = LoginTest.findText(root, app.getString(R.string.add_folllower));
        }
        follow.performClick();
        String followed = null;
        for (int i = 0; i < 200 && !"1".equals(followed); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = app.getContentResolver().query(ContactContract.CONTENT_URI, new String[] {"isF"},
                    "userId=? AND appId=? AND type=?", new String[] {"1001", "10004", "-2"}, null);
            followed = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            Thread.sleep(50);
        }
        assertEquals("1", followed);
    }

    @Test
    public void clearingTheSearchEmptiesItsList() throws Exception {
        StandInSession.logIn(app);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        OfficialAccountSearchFragment fragment = OfficialAccountSearchFragment.newInstance("10004", null, null);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.get().getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) ((PullToRefreshBase<?>) host.get().findViewById(R.id.widget_list)).getRefreshableView();

        fragment.onSearchQueryChanged("sunny");
        for (int i = 0; i < 200 && rows(list) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, rows(list));
        fragment.onSearchCleared();
        for (int i = 0; i < 100 && rows(list) > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, rows(list));
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
