package cn.rallatra.mforce.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.MFPullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.testing.LocalServer;

/**
 * The list of a query key (as the navigator opens it): the server's entries show, and the search
 * text keeps those whose title holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragment3Test {

    private LocalServer server;
    private ActivityController<FragmentActivity> activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        server.stop();
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    @Test
    public void entriesOfTheQueryShowAndTheSearchKeepsMatchingTitles() throws Exception {
        server.answer(200, "{\"resultCode\":1,\"data\":[{\"msgId\":\"1\",\"title\":\"Sports day\"},"
                + "{\"msgId\":\"2\",\"title\":\"Library opens\"},{\"msgId\":\"3\",\"title\":\"Sports club\"}]}");
        BaseListFragment3 fragment = BaseListFragment3.newInstance("news", "News");
        activity.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commit();
        activity.get().getSupportFragmentManager().executePendingTransactions();
        ListView list = ((MFPullToRefreshListView) activity.get().findViewById(R.id.list)).getRefreshableView();
        for (int i = 0; i < 200 && entries(list) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("GET /service/v2/query/news.json", server.requests.get(0));
        assertEquals(3, entries(list));
        fragment.onSearchQueryChanged("Sports");
        assertEquals(2, entries(list));
        fragment.onSearchCleared();
        assertEquals(3, entries(list));
    }

    /** The list's entries, without the pull list's header and footer rows. */
    private static int entries(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
