package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;

/**
 * The update screen's download: a download that can't reach its server ends in the failed state
 * (DownloadHandler's message 2), which shows the failure and offers the download again.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDetailTest {

    private ActivityController<UpdateDetail> controller;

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
    public void failedDownloadShowsTheFailureAndOffersARetry() {
        CheckVersionUpdateResp.VersionInfo version = new CheckVersionUpdateResp.VersionInfo();
        version.setCurrentVersion("2.0");
        version.setVersionDesc("New things");
        // Nothing listens on port 1 of this machine: the connection is refused.
        version.setDownloadUri("http://127.0.0.1:1/update.apk");
        version.setFileSize(10);
        version.setBuildCount(3);
        controller = Robolectric.buildActivity(UpdateDetail.class,
                UpdateDetail.newIntent(RuntimeEnvironment.getApplication(), version)).setup();
        UpdateDetail screen = controller.get();

        Button action = (Button) screen.findViewById(R.id.btn_download);
        action.performClick();
        assertEquals(1, screen.downloadState);
        long end = System.currentTimeMillis() + 10000;
        while (screen.downloadState == 1 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }

        assertEquals(2, screen.downloadState);
        assertEquals(View.VISIBLE, screen.statusText.getVisibility());
        assertEquals(screen.getString(R.string.update_detail_retry), action.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_install).getVisibility());
    }
}
