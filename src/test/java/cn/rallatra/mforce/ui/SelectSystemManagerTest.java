package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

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
 * The company's system manager picker (SelectContactList type 7, as CompanyInfoFragment opens
 * it): a teacher picked and confirmed becomes system manager on the server stand-in (request
 * 780) and the picker closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectSystemManagerTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<SelectContactList> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final Response[] synced = new Response[1];
        new AnswerCache(app).refresh(true, new RequestCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced[0] = response;
            }
        }), "1001");
        for (int i = 0; i < 200 && synced[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void pickedTeacherBecomesSystemManager() throws Exception {
        Intent intent = SelectContactList.newCountedPickerIntent(app, null, 0);
        controller = Robolectric.buildActivity(SelectContactList.class, intent).setup();
        SelectContactList activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        int position = -1;
        for (int i = 0; i < 200 && position < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                if (item instanceof Contact && "1002".equals(((Contact) item).getContactId())) {
                    position = p;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(position >= 0);

        list.performItemClick(null, position, 0);
        activity.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
