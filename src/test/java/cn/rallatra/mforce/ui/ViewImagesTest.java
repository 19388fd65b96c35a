package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;

/**
 * The image viewer in select mode, opened as the chat opens it for a result: the shown image
 * starts checked, another is checked on its page, and done hands both back in list order.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewImagesTest {

    private ActivityController<ViewImages> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Context app = RuntimeEnvironment.getApplication();
        cn.rallatra.mforce.logic.store.DatabaseHelper.getInstance(app).close();
        cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper.getInstance(app).close();
    }

    private static ViewImagesFragment.Image image(long id, String url) {
        ViewImagesFragment.Image image = new ViewImagesFragment.Image();
        image.setId(id);
        image.setUrl(url);
        return image;
    }

    @Test
    public void selectModeHandsTheCheckedImagesBack() {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
        images.add(image(11, "/nowhere/a.jpg"));
        images.add(image(12, "/nowhere/b.jpg"));
        images.add(image(13, "/nowhere/c.jpg"));
        Intent intent = ViewImages.returnResult(ViewImages.setMode(ViewImages.createIntent(app, images, 2), 1));
        controller = Robolectric.buildActivity(ViewImages.class, intent).setup();
        ViewImages activity = controller.get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        CheckBox check = (CheckBox) activity.findViewById(R.id.checkbox);
        Button done = (Button) activity.findViewById(R.id.title_right_btn);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(check.isChecked());
        assertEquals("Done (1)", done.getText().toString());

        pager.setCurrentItem(0);
        check.performClick();
        assertEquals("Done (2)", done.getText().toString());
        done.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        ArrayList<ViewImagesFragment.Image> result = Shadows.shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(ViewImages.EXTRA_IMAGES);
        assertEquals(2, result.size());
        assertEquals(11, result.get(0).getId());
        assertEquals(13, result.get(1).getId());
    }
}
