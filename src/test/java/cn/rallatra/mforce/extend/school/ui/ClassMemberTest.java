package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ServerStandIn;

/**
 * A class's member list: ClassMember shows the class's teachers, then its students, each under a
 * section line, from the synced contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassMemberTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<ClassMember> controller;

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
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void teachersThenStudentsEachUnderASection() throws Exception {
        controller = Robolectric.buildActivity(ClassMember.class,
                ClassMember.newIntent(app, "111", "10001", "b1")).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        for (int i = 0; i < 200 && list.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Contact contact = (Contact) list.getItemAtPosition(i);
            rows.add((contact.getContactId() == null ? "# " : contact.getType() + " ") + contact.getName());
        }
        assertEquals("# Teachers", rows.get(0));
        assertTrue(rows.toString(), rows.contains("1 Li Ming"));
        int students = rows.indexOf("# Students");
        assertTrue(rows.toString(), students > rows.indexOf("1 Li Ming"));
        assertEquals("12 Chen Xiao", rows.get(students + 1));
        // his red flowers (the encouragements Li Ming gave him)
        android.view.View row = null;
        for (int i = 0; i < 200 && !texts(row).contains("3"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            row = list.getAdapter().getView(students + 1, null, list);
        }
        assertTrue(texts(row).toString(), texts(row).contains("3"));
    }

    private static List<String> texts(android.view.View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
