package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import cn.ixdevan.sxyf.R;

/**
 * The chat's picture step (OriginalImageFragment): with "original" checked, send gives back the
 * picked file itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectOriginalImageTest {

    private ActivityController<SelectOriginalImage> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Context app = RuntimeEnvironment.getApplication();
        cn.rallatra.mforce.logic.store.DatabaseHelper.getInstance(app).close();
        cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper.getInstance(app).close();
    }

    @Test
    public void sendWithOriginalGivesBackThePickedFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        controller = Robolectric.buildActivity(SelectOriginalImage.class,
                SelectOriginalImage.createIntent(app, picture.getPath())).setup();
        Activity activity = controller.get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.check_layout).performClick();
        activity.findViewById(R.id.btn_send).performClick();
        assertTrue(activity.isFinishing());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(picture.getPath(), result.getStringExtra("imagePath"));
        assertTrue(result.getBooleanExtra("hasOriginal", false));
    }
}
