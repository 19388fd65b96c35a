package cn.rallatra.mforce.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The pull states of the app's pull list (MFPullView around a list): a drag down from the top
 * of the list pulls and shows the logo, the release resets; a list that isn't at its top is
 * scrolled, not pulled.
 */
@RunWith(RobolectricTestRunner.class)
public class MFPullViewTest {

    private ActivityController<Activity> activity;
    private Context context;
    private MFPullView pullView;
    private ListView list;
    private PullView pull;
    private ImageView logo;

    /** An MFPullView built the way inflation builds it. */
    private static final class InflatedPullView extends MFPullView {
        InflatedPullView(Context context) {
            super(context);
        }

        void finishInflate() {
            onFinishInflate();
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup();
        context = activity.get();
        list = new ListView(context);
        String[] rows = new String[40];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "row " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        InflatedPullView view = new InflatedPullView(context);
        view.addView(list);
        view.finishInflate();
        pullView = view;
        // A list takes touches only while attached to a window.
        activity.get().setContentView(view);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof PullView) {
                pull = (PullView) child;
            } else if (child instanceof ImageView) {
                logo = (ImageView) child;
            }
        }
        layout();
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
    }

    private void layout() {
        pullView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pullView.layout(0, 0, 480, 800);
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100f, y, 0);
        pull.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragDownAtTopPullsAndReleaseResets() {
        assertEquals(View.INVISIBLE, logo.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 100f);
        touch(MotionEvent.ACTION_MOVE, 200f);
        touch(MotionEvent.ACTION_MOVE, 300f);

        assertFalse("pulling state reached", pullView.pulling);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue("content follows the pull", pull.getScrollY() < 0);

        touch(MotionEvent.ACTION_UP, 300f);
        assertTrue("released: reset", pullView.pulling);
    }

    @Test
    public void listAwayFromItsTopIsNotPulledDown() {
        list.setSelection(20);
        layout();

        touch(MotionEvent.ACTION_DOWN, 100f);
        touch(MotionEvent.ACTION_MOVE, 200f);
        touch(MotionEvent.ACTION_MOVE, 300f);
        touch(MotionEvent.ACTION_UP, 300f);

        assertTrue(pullView.pulling);
        assertEquals(View.INVISIBLE, logo.getVisibility());
        assertEquals(0, pull.getScrollY());
    }
}
