package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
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
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

/**
 * A node's custom property, edited in MultiTextEditor (createIntentWithIds, as the property view
 * opens it): its name and text are saved on the server before the editor returns them; a property
 * without a name is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiTextEditorTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<MultiTextEditor> controller;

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

    private MultiTextEditor open(String companyId) {
        controller = Robolectric.buildActivity(MultiTextEditor.class,
                MultiTextEditor.createIntentWithIds(app, "Custom", "", "", companyId, null)).setup();
        return controller.get();
    }

    @Test
    public void customPropertyIsSavedBeforeTheEditorReturns() throws Exception {
        String companyId = UserRole.getCompanyId(app, UserInfo.getInstance().getUserId());
        MultiTextEditor editor = open(companyId);
        ((EditText) editor.findViewById(R.id.single_text)).setText(" Motto ");
        ((EditText) editor.findViewById(R.id.multi_text)).setText("Learn and play");
        editor.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Motto", shadowOf(editor).getResultIntent().getStringExtra("single_text"));
        assertEquals("Learn and play", shadowOf(editor).getResultIntent().getStringExtra("multi_text"));
        synchronized (server.state()) {
            assertEquals("Learn and play", server.state().nodeProperties.get(companyId).get("o_custom/Motto"));
        }
    }

    @Test
    public void propertyWithoutANameIsNotSent() {
        String companyId = UserRole.getCompanyId(app, UserInfo.getInstance().getUserId());
        MultiTextEditor editor = open(companyId);
        ((EditText) editor.findViewById(R.id.multi_text)).setText("Learn and play");
        editor.findViewById(R.id.title_right_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.multi_text_err_empty_name), ShadowToast.getTextOfLatestToast());
    }
}
