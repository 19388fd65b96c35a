package cn.rallatra.mforce.widget.adapter;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.widget.core.WidgetActivity;

import standin.SchoolState;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A form behavior as WidgetActivity shows it: its title bar's submit collects the form's input and
 * sends the message to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FormSubmitTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<WidgetActivity> controller;
    private ServiceController<LoginService> service;
    private int logins;
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logins++;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        // the service MForceApp started, then a login through it, as the login screen asks
        service = Robolectric.buildService(LoginService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        MForceApp.registerLocalReceiver(loginReceiver, "cn.ixdevan.sxyf.action.LOGIN");
        LoginService.login(app, null, "liming", "123456", 0, "device", null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        for (int i = 0; i < 400 && logins == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, logins);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        MForceApp.unregisterLocalReceiver(loginReceiver);
        service.destroy();
        StandInSession.stop(app, server);
    }

    private static void findEdits(View view, java.util.List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findEdits(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void theTitleBarsSubmitSendsTheFormsMessageToTheServer() throws Exception {
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "f1");
        behavior.put("userId", "1001");
        behavior.put("status", "1");
        behavior.put("data", "{\"type\":\"page\",\"children\":[{\"type\":\"titleBar\",\"title\":\"Notice\","
                + "\"children\":[{\"name\":\"addButton\"}]},{\"type\":\"textField\",\"key\":\"title\"},"
                + "{\"type\":\"inputTextFragment\"},{\"type\":\"productList\",\"title\":\"Products\"}]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
        controller = Robolectric.buildActivity(WidgetActivity.class,
                WidgetActivity.newIntent(app, "10001", null, "f1")).setup();
        ShadowLooper.idleMainLooper();
        WidgetActivity activity = controller.get();
        // the subject's field, then the text's input
        java.util.List<EditText> inputs = new java.util.ArrayList<EditText>();
        findEdits(activity.getWindow().getDecorView(), inputs);
        assertEquals(2, inputs.size());
        inputs.get(0).setText("Sports day");
        inputs.get(1).setText("Sports day on Friday");

        activity.findViewById(cn.ixdevan.sxyf.R.id.title_right_btn).performClick();

        SchoolState.Message sent = null;
        for (int i = 0; i < 250 && sent == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (SchoolState.Message m : server.state().messages) {
                if (m.content != null && m.content.isJsonPrimitive()
                        && "Sports day on Friday".equals(m.content.getAsString())) {
                    sent = m;
                }
            }
        }
        assertNotNull(sent);
        assertEquals("10001", sent.appId);
        assertEquals("1001", sent.fromUserId);
        assertEquals("3001", sent.type);
        assertEquals("Sports day", sent.title);
        assertTrue(sent.body.toString(), sent.body.has("refId"));
    }
}
