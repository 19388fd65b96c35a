package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
 * The customer lists as Navigator opens them (8 and 9): a customer and a contact added through
 * their title buttons (EditCustomer, EditCustomerContact) are listed, and tapping them opens
 * their person screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerTest {

    private ServerStandIn server;
    private Application app;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final CountDownLatch done = new CountDownLatch(1);
        assertTrue(new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                done.countDown();
            }
        }, UserInfo.getInstance().getUserId()));
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Adds an entry through the list's title button and taps it in the list. */
    private Contact addAndOpen(Intent listIntent, Class<? extends Activity> form, String name)
            throws Exception {
        Navigator list = open(Navigator.class, listIntent);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.title_right_btn).performClick();
        Intent formIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(form.getName(), formIntent.getComponent().getClassName());
        Activity editor = open(form, formIntent);
        ((TextView) editor.findViewById(R.id.name)).setText(name);
        ((TextView) editor.findViewById(R.id.mobile_num)).setText("13800000099");
        editor.findViewById(R.id.title_right_btn).performClick();
        assertTrue(editor.isFinishing());

        ListView listView = (ListView) list.findViewById(R.id.list);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < listView.getCount(); p++) {
                Object item = listView.getItemAtPosition(p);
                if (item instanceof Contact && name.equals(((Contact) item).getName())) {
                    listView.performItemClick(null, p, 0);
                    Intent info = shadowOf(list).getNextStartedActivity();
                    assertEquals(ContactInfo.class.getName(), info.getComponent().getClassName());
                    ContactInfo screen = open(ContactInfo.class, info);
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals(name, ((TextView) screen.findViewById(R.id.name)).getText().toString());
                    return (Contact) item;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void customerAndContactAreListedAndOpen() throws Exception {
        Contact customer = addAndOpen(Navigator.createBehaviorHistoryIntent(app, "customers"),
                EditCustomer.class, "Acme Books");
        assertEquals(6, customer.getType());
        Contact contact = addAndOpen(Navigator.createBehaviorInfoIntent(app, "customers"),
                EditCustomerContact.class, "Zhang San");
        assertEquals(5, contact.getType());
    }
}
