package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SelectContactOrGroupListTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final CountDownLatch synced = new CountDownLatch(1);
        new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced.countDown();
            }
        }, "1001");
        assertTrue(synced.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        StandInSession.stop(app, server);
    }

    /** The picker that ContactSelectFragment opens for a notice (3001) lists the teacher's classes; the picked go back with the type. */
    @Test
    public void listsTheClassesAndHandsBackThePicked() throws Exception {
        SelectContactOrGroupList picker = Robolectric.buildActivity(SelectContactOrGroupList.class,
                SelectContactOrGroupList.newMessageIntent(app, null, "3001")).setup().get();
        final ListView rows = ChatTest.findList(picker.getWindow().getDecorView());
        assertTrue(ChatTest.await(new ChatTest.Condition() {
            public boolean holds() {
                return rows.getCount() > 0;
            }
        }));
        int picked = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof Contact && "Class 1-1".equals(((Contact) row).getName())) {
                picked = i;
            }
        }
        assertTrue(picked >= 0);
        rows.performItemClick(null, picked, 0);
        picker.findViewById(R.id.title_right_btn).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("3001", result.getStringExtra("message_type"));
        assertArrayEquals(new String[] {"111"}, result.getStringArrayExtra("selected_ids_out"));
    }
}
