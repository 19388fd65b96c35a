package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.testing.StandInSession;
import cn.rallatra.mforce.widget.core.WidgetActivity;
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
 * The product table as the products page's product list (ProductListWidget) opens it: it lists
 * the app's products that the stand-in keeps, and the picked ones come back to the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTableTest {

    private ServerStandIn server;
    private Application app;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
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
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static TextView find(View view, int id, String text) {
        if (view instanceof TextView && (id == 0 || view.getId() == id)
                && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheAppsProductsAndReturnsThePicked() throws Exception {
        WidgetActivity page = open(WidgetActivity.class, WidgetActivity.newIntent(app, "10106", null, "order_products"));
        View row = find(page.getWindow().getDecorView(), R.id.widget_form_item_key, "Products");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ProductTable.class.getName(), intent.getComponent().getClassName());

        ProductTable table = open(ProductTable.class, intent);
        ListView rows = (ListView) table.findViewById(android.R.id.list);
        for (int i = 0; i < 200 && rows.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(find(rows, 0, "Exercise book"));
        assertNotNull(find(rows, 0, "School uniform"));

        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 0);
        table.findViewById(R.id.title_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(table).getResultCode());
        Intent result = shadowOf(table).getResultIntent();
        assertEquals("[9901, 9902]", result.getStringArrayListExtra("datas").toString());

        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.findViewById(R.id.widget_form_item_value) instanceof TextView);
        assertEquals("2", ((TextView) row.findViewById(R.id.widget_form_item_value)).getText().toString());
    }
}
