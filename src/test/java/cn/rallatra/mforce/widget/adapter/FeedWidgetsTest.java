package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import standin.SchoolState;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Feed widgets from the Apps tab, beyond the job tests' (the Events feed: AppJobsTest; Growth's
 * contact feed: MoreAppJobsTest; the banners: AppPagesTest): the trip's Posts page lists the app's
 * group of posts (groupRule = the app), not the trip; a person's banner keeps the home page that
 * the server gives in one stored row (SocialInfoManager updates it), however often it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedWidgetsTest {

    private Application app;
    private ServerStandIn server;
    private AppUser user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        user = new AppUser(app);
    }

    @After
    public void tearDown() {
        user.close();
        StandInSession.stop(app, server);
    }

    private static void collect(View view, List<String> out) {
        if (view.getId() == R.id.foot_content_view && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Events: a post of the app's group (a class's photos of the trip) is listed on the trip's Posts page; the trip is not. */
    @Test
    public void theTripsPostsPageListsTheAppsGroupOfPosts() throws Exception {
        SchoolState.Message post = new SchoolState.Message();
        post.id = "90001";
        post.appId = "10101";
        post.type = "3001";
        post.fromUserId = "1001";
        post.title = "Photos from the farm";
        post.content = new JsonPrimitive("We fed the goats.");
        post.toUserIds.add("111");
        post.createTime = "2024-09-21 08:00:00";
        post.body = new JsonObject();
        post.body.addProperty("behaviorId", "event_detail");
        post.body.addProperty("groupRule", "10101");
        post.body.addProperty("status", "1");
        post.body.addProperty("msgType", "1");
        synchronized (server.state()) {
            server.state().messages.add(post);
        }
        Activity feed = user.openApp(user.logIn("liming"), "Events");
        View reply = null;
        for (int i = 0; i < 800 && reply == null; i++) {
            user.await(feed.getWindow().getDecorView(), "We visit the farm on the 20th.");
            reply = feed.findViewById(R.id.reply_view);
        }
        reply.performClick();
        Activity event = user.next(feed);
        AppUser.tap(user.await(event.getWindow().getDecorView(), "Posts"));
        Activity posts = user.next(event);
        assertNotNull(user.await(posts.getWindow().getDecorView(), "We fed the goats."));
        List<String> texts = new ArrayList<String>();
        collect(posts.getWindow().getDecorView(), texts);
        assertEquals(Collections.singletonList("We fed the goats."), texts);
    }

    /** Class 1-1's members, then a pupil's contacts: a teacher's page shows her banner; opened twice, her home page is stored once. */
    @Test
    public void aTeachersBannerStoresHerHomePageOnce() throws Exception {
        Activity page = user.openApp(user.logIn("liming"), "Class 1-1");
        AppUser.tap(user.await(page.getWindow().getDecorView(), "Class 1-1"));
        Activity members = user.next(page);
        AppUser.tap(user.await(members.getWindow().getDecorView(), "Chen Xiao"));
        Activity contacts = user.next(members);
        for (int i = 0; i < 2; i++) {
            AppUser.tap(user.await(contacts.getWindow().getDecorView(), "Wang Fang"));
            assertNotNull(user.await(user.next(contacts).getWindow().getDecorView(), "Sunny Hill Primary School"));
        }
        Cursor rows = app.getContentResolver().query(SettingContract.CONTENT_URI, null,
                "userId=? AND key=?", new String[] {"1001", "1002"}, null);
        assertEquals(1, rows.getCount());
        rows.close();
    }
}
