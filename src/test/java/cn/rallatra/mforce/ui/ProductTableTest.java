package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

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
 * The product table as ProductListWidget opens it (flag 1, the app and the products picked
 * before): it lists the app's products that the stand-in keeps, and OK returns the picked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTableTest {

    private ServerStandIn server;
    private Application app;
    private ActivityController<ProductTable> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        StandInSession.stop(app, server);
    }

    @Test
    public void listsTheAppsProductsAndReturnsThePicked() throws Exception {
        ArrayList<String> picked = new ArrayList<String>();
        picked.add("9902");
        Intent intent = new Intent(app, ProductTable.class).putExtra("appId", "10106").putExtra("flag", 1)
                .putExtra("datas", picked);
        controller = Robolectric.buildActivity(ProductTable.class, intent).setup();
        ProductTable table = controller.get();
        ListView rows = (ListView) table.findViewById(android.R.id.list);
        for (int i = 0; i < 200 && rows.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, rows.getCount());
        assertTrue(rows.isItemChecked(1) && !rows.isItemChecked(0));

        rows.performItemClick(null, 0, 0);
        table.findViewById(R.id.title_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(table).getResultCode());
        Intent result = shadowOf(table).getResultIntent();
        assertEquals("[9901, 9902]", result.getStringArrayListExtra("datas").toString());
        assertEquals(2L, result.getLongExtra("total_count", 0));
    }
}
