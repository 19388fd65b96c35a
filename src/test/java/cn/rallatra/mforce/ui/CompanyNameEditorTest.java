package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.ServerStandIn;

/**
 * The company's full name, edited in SingleTextEditor (createFullNameIntent), is saved on the
 * server (SchoolContactManager 1283) and in the store before the editor returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyNameEditorTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<SingleTextEditor> controller;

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
    public void newFullNameIsSavedBeforeTheEditorReturns() throws Exception {
        String userId = UserInfo.getInstance().getUserId();
        String companyId = UserRole.getCompanyId(app, userId);
        controller = Robolectric.buildActivity(SingleTextEditor.class,
                SingleTextEditor.createFullNameIntent(app, "Full name", "Old name")).setup();
        SingleTextEditor editor = controller.get();
        ((EditText) editor.findViewById(R.id.edit)).setText(" Sunny Hill School ");
        editor.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Sunny Hill School", shadowOf(editor).getResultIntent().getStringExtra("text"));
        synchronized (server.state()) {
            assertEquals("Sunny Hill School", server.state().org(companyId).name);
        }
        assertEquals("Sunny Hill School", Contact.findById(app, companyId, userId).getName());
    }

    @Test
    public void emptyFullNameIsRefused() throws Exception {
        controller = Robolectric.buildActivity(SingleTextEditor.class,
                SingleTextEditor.createFullNameIntent(app, "Full name", "Old name")).setup();
        ((EditText) controller.get().findViewById(R.id.edit)).setText(" ");
        controller.get().findViewById(R.id.title_right_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(false, controller.get().isFinishing());
        assertEquals(app.getString(R.string.edit_customer_name_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
