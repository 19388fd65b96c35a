package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.ui.ContactInfo;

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
 * The school's contact cards (ContactInfo as the class screens open it): a teacher's names his
 * classes and courses, a pupil's lists his parents.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolContactCardTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<ContactInfo> controller;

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
    public void teacherCardNamesClassesAndCourses() throws Exception {
        List<String> texts = open(1, "1002", "Wang Fang", "English");
        assertTrue(texts.toString(), texts.contains("Class 1-1，Class 1-2") || texts.contains("Class 1-2，Class 1-1"));
    }

    @Test
    public void pupilCardListsHisParents() throws Exception {
        List<String> texts = open(12, "2001", "Chen Xiao", "Chen Hua");
        assertTrue(texts.toString(), texts.contains("Chen Hua"));
    }

    private List<String> open(int type, String contactId, String name, String expected) throws InterruptedException {
        controller = Robolectric.buildActivity(ContactInfo.class,
                ContactInfo.newIntent(app, type, contactId, name, false)).setup();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 100 && !texts.contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            texts.clear();
            collect(controller.get().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
