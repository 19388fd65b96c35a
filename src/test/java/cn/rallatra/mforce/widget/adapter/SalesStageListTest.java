package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;
import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sales stages, as a teacher reaches them from the Apps tab (Orders and products, Products,
 * Stages): the add row opens EditSalesStage, whose stage shows numbered in the list; a numbered
 * row opens it again, and the new name takes its place.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesStageListTest {

    private ServerStandIn server;
    private Application app;
    private AppUser user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        user = new AppUser(app);
    }

    @After
    public void tearDown() {
        user.close();
        StandInSession.stop(app, server);
    }

    private static String row(ViewGroup rows, int i) {
        View row = rows.getChildAt(i);
        TextView label = (TextView) row.findViewById(R.id.widget_label);
        String key = ((TextView) row.findViewById(R.id.widget_form_item_key)).getText().toString();
        return label.getVisibility() == View.VISIBLE ? label.getText() + ":" + key : key;
    }

    /**
     * Taps the row's name as a user does (the innermost clickable view holding it takes the tap),
     * gives the name the EditSalesStage it opened shows, saves the new one and hands its result back.
     */
    private String edit(Activity stages, View row, String name) throws Exception {
        View tapped = row.findViewById(R.id.widget_form_item_key);
        while (!tapped.isClickable()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        Activity editor = user.next(stages);
        EditText field = (EditText) editor.findViewById(R.id.edit);
        String shown = field.getText().toString();
        field.setText(name);
        editor.findViewById(R.id.title_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        user.handBack(stages, editor);
        user.idle();
        return shown;
    }

    @Test
    public void aStageIsAddedAndRenamedInPlace() throws Exception {
        Activity orders = user.openApp(user.logIn("liming"), "Orders and products");
        orders.findViewById(R.id.title_right_btn).performClick();
        Activity products = user.next(orders);
        products.findViewById(R.id.title_right_btn).performClick();
        Activity stages = user.next(products);
        ViewGroup rows = (ViewGroup) stages.findViewById(R.id.widget_container);
        assertEquals(1, rows.getChildCount());

        assertEquals("", edit(stages, rows.getChildAt(0), "Contract"));
        assertEquals(2, rows.getChildCount());
        assertEquals("Stage 1:Contract", row(rows, 0));

        assertEquals("Contract", edit(stages, rows.getChildAt(0), "Quote"));
        assertEquals(2, rows.getChildCount());
        assertEquals("Stage 1:Quote", row(rows, 0));
    }
}
