package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.extend.school.ui.fragment.FollowerListFragment;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.logic.store.AppContact;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.ServerStandIn;

/**
 * The official accounts screen: its type menu lists the user's account types, "already followed"
 * first and chosen, and the accounts of the chosen type fill the content frame.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficalAccountsIndexTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<OfficalAccountsIndex> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void typeMenuShowsTheFollowedAccountsFirst() throws Exception {
        controller = Robolectric.buildActivity(OfficalAccountsIndex.class,
                OfficalAccountsIndex.newIntent(app, null, "818181", "81818101")).setup();
        OfficalAccountsIndex screen = controller.get();
        ViewGroup types = (ViewGroup) screen.findViewById(R.id.type_list);
        for (int i = 0; i < 100 && types.getChildCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();

        assertEquals(screen.getString(R.string.offical_accounts_title),
                ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertTrue(types.getChildCount() >= 1);
        TextView first = (TextView) types.getChildAt(0).findViewById(R.id.name);
        assertEquals(screen.getString(R.string.already_follower), first.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.offical_type_press_color), first.getCurrentTextColor());
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof FollowerListFragment);
    }

    /** The names of the accounts that the screen's list shows. */
    private static String shownAccounts(View content) {
        ListView list = ((PullToRefreshListView) content.findViewById(R.id.widget_list)).getRefreshableView();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof AppContact) {
                names.append(((AppContact) list.getItemAtPosition(i)).getName()).append(';');
            }
        }
        return names.toString();
    }

    @Test
    public void typesComeFromTheServerAndTheFollowedAccountsShow() throws Exception {
        StandInSession.logIn(app, "chenhua");
        controller = Robolectric.buildActivity(OfficalAccountsIndex.class,
                OfficalAccountsIndex.newIntent(app, null, "10004", null)).setup();
        OfficalAccountsIndex screen = controller.get();
        ViewGroup types = (ViewGroup) screen.findViewById(R.id.type_list);
        View content = screen.findViewById(R.id.content_frame);
        for (int i = 0; i < 200 && (types.getChildCount() < 3 || shownAccounts(content).isEmpty()); i++) {
            // the type loader reloads at most every 500 ms of the looper's clock
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(3, types.getChildCount());
        assertEquals("School", ((TextView) types.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("Teachers", ((TextView) types.getChildAt(2).findViewById(R.id.name)).getText().toString());
        assertEquals("Sunny Hill news;", shownAccounts(content));
    }
}
