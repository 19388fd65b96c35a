package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.ContactsUri;
import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app's nodes (areas, stations) as the program shows them: a meta list widget opens
 * ViewNodeList, whose node screens show the form's properties (PropertyView) above the sub-nodes;
 * SelectNodeList picks a station and, in submit mode, moves a node under it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeListTest {

    private static final String FORM = "[{\"key\":\"Address\",\"metaType\":\"o_address\",\"inputType\":\"text\","
            + "\"tip\":\"Enter the address\",\"length\":200},"
            + "{\"key\":\"Other\",\"metaType\":\"o_custom\",\"inputType\":\"o_custom\",\"tip\":\"Add a field\"}]";

    private Application app;
    private ServerStandIn server;
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        // the app's areas (Grade 1, state 2, with Class 1-1 below it, and Maths) come from the server as the screens open
        insert(ContactsUri.CONTENT_URI, "propertyId", "p1", "contactId", "110", "key", "o_address",
                "value", "1 School Road", "status", "1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        StandInSession.stop(app, server);
    }

    private void insert(Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        values.put("userId", "1001");
        app.getContentResolver().insert(uri, values);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Idles the main looper until the list shows rows (loaders run on a worker). */
    private static ListView loadedList(Activity activity) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            list = (ListView) activity.findViewById(R.id.list);
        }
        return list;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private WidgetActivity showMetaList() {
        ContentValues behavior = new ContentValues();
        behavior.put("behaviorId", "m1");
        behavior.put("userId", "1001");
        behavior.put("status", "1");
        behavior.put("data", "{\"type\":\"page\",\"children\":[{\"type\":\"metaList\",\"title\":\"Areas\","
                + "\"metaDatas\":" + FORM + "}]}");
        app.getContentResolver().insert(AppBehavior.CONTENT_URI, behavior);
        WidgetActivity activity = start(WidgetActivity.class, WidgetActivity.newIntent(app, "10001", null, "m1"));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theMetaListOpensTheNodesAndANodesPropertyOpensItsEditor() throws Exception {
        WidgetActivity widgets = showMetaList();
        View row = (View) findText(widgets.getWindow().getDecorView(), "Areas").getParent();
        for (int i = 0; i < 200 && !row.hasOnClickListeners(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        row.performClick();
        Intent top = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewNodeList.class.getName(), top.getComponent().getClassName());

        // the app's top nodes; Class 1-1 hangs below Grade 1
        ViewNodeList areas = start(ViewNodeList.class, top);
        ListView list = loadedList(areas);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Grade 1", list.getAdapter().getItem(0));
        tapRow(list, 0);

        ViewNodeList grade = start(ViewNodeList.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Class 1-1", loadedList(grade).getAdapter().getItem(0));
        ViewGroup props = (ViewGroup) grade.findViewById(R.id.props);
        // the stored address, then the custom form's row to add a field
        assertEquals(2, props.getChildCount());
        assertEquals("Address", ((TextView) props.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("1 School Road", ((TextView) props.getChildAt(0).findViewById(R.id.summary)).getText().toString());

        // state 2 edits: the row opens the property's editor
        props.getChildAt(0).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleTextEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("110", editor.getStringExtra("organization_id"));
        assertEquals("o_address", editor.getStringExtra("meta_type"));
        assertEquals("1 School Road", editor.getStringExtra("text"));
    }

    @Test
    public void aPickedStationMovesTheNodeOnTheServerAndIsReturned() throws Exception {
        SelectNodeList picker = start(SelectNodeList.class,
                SelectNodeList.createIntent(app, 1, false, null, null, "10001", true, "112", null, "areas"));
        ListView list = loadedList(picker);
        int maths = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof cn.rallatra.mforce.logic.store.Contact
                    && "Maths".equals(((cn.rallatra.mforce.logic.store.Contact) row).getName())) {
                maths = i;
            }
        }
        assertTrue(maths >= 0);
        tapRow(list, maths);
        for (int i = 0; i < 200 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("120", shadowOf(picker).getResultIntent().getStringExtra("station_id"));
        assertEquals("120", server.state().org("112").parentId);
    }

    @Test
    public void aStationWithSubNodesOpensThemAndTheirPickComesBack() throws Exception {
        SelectNodeList picker = start(SelectNodeList.class,
                SelectNodeList.createIntent(app, 1, false, null, null, "10001", false, null, null, "areas"));
        ListView list = loadedList(picker);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof cn.rallatra.mforce.logic.store.Contact
                    && "Grade 1".equals(((cn.rallatra.mforce.logic.store.Contact) row).getName())) {
                tapRow(list, i);
            }
        }
        assertFalse(picker.isFinishing());
        Intent nested = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("110", nested.getStringExtra("parent_contact_id"));

        SelectNodeList below = start(SelectNodeList.class, nested);
        ListView subNodes = loadedList(below);
        assertEquals(1, subNodes.getAdapter().getCount() - countNonContacts(subNodes));
        Intent picked = new Intent().putExtra("station_id", "111");
        shadowOf(picker).receiveResult(nested, Activity.RESULT_OK, picked);
        assertTrue(picker.isFinishing());
        assertEquals("111", shadowOf(picker).getResultIntent().getStringExtra("station_id"));
    }

    @Test
    public void withoutAnAreaStateTheMetaListIsNotOffered() throws Exception {
        // the server gives the app none
        synchronized (server.state()) {
            server.state().nodes.clear();
        }
        WidgetActivity widgets = showMetaList();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        View row = (View) findText(widgets.getWindow().getDecorView(), "Areas").getParent();
        assertFalse(row.isEnabled());
        assertFalse(row.hasOnClickListeners());
    }

    private static int countNonContacts(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!(list.getAdapter().getItem(i) instanceof cn.rallatra.mforce.logic.store.Contact)) {
                n++;
            }
        }
        return n;
    }
}
