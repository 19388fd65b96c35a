package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.rallatra.mforce.extend.school.ui.fragment.ParentCommitteeDelegateFragment;
import cn.rallatra.mforce.extend.school.ui.fragment.ParentDelegateGridListener;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;

/**
 * SettingDelegate of Class 1-1, as the class screen opens it: its add action lists the class's
 * parents; the one picked becomes the class's parent committee delegate on the server and, after
 * a sync, in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDelegateTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<SettingDelegate> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        StandInSession.syncContacts(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void pickedParentBecomesTheDelegate() throws Exception {
        controller = Robolectric.buildActivity(SettingDelegate.class,
                SettingDelegate.newSettingIntent(app, "111", "Class 1-1")).setup();
        SettingDelegate screen = controller.get();
        ParentCommitteeDelegateFragment fragment = (ParentCommitteeDelegateFragment) screen.getSupportFragmentManager()
                .getFragments().get(0);
        new ParentDelegateGridListener(fragment).onMemberAction(null, 0, null, null);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<SelectParentDelegate> picker = Robolectric.buildActivity(SelectParentDelegate.class, pick).setup();
        ListView list = (ListView) picker.get().findViewById(R.id.list);
        List<String> parents = new ArrayList<String>();
        int chenHua = -1;
        for (int tries = 0; tries < 100 && chenHua < 0; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            parents.clear();
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof Contact) {
                    parents.add(((Contact) list.getItemAtPosition(i)).getName());
                    chenHua = "Chen Hua".equals(parents.get(parents.size() - 1)) ? i : chenHua;
                }
            }
        }
        assertTrue(parents.toString(), parents.contains("Liu Wei"));
        list.performItemClick(list.getChildAt(chenHua), chenHua, chenHua);
        for (int i = 0; i < 200 && !picker.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals("3001", shadowOf(picker.get()).getResultIntent().getStringExtra("contact_id"));
        picker.destroy();

        StandInSession.syncContacts(app);
        assertEquals("Chen Hua", Contact.findManager(app, "111", "1001").getName());
    }
}
