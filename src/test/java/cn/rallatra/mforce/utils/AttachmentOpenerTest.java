package cn.rallatra.mforce.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;

import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.ixdevan.sxyf.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opening a chat file: the downloaded copy when it is here, else the file on the server, else a
 * "not found" note.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentOpenerTest {

    private ActivityController<FragmentActivity> activity;
    private Fragment fragment;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new Fragment();
        activity.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commit();
        activity.get().getSupportFragmentManager().executePendingTransactions();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
    }

    @Test
    public void opensTheDownloadedCopyWhenItIsHere() throws Exception {
        File file = new File(activity.get().getCacheDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write('x');
        out.close();
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), "text/plain");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(activity.get().getPackageManager()).addResolveInfoForIntent(view, viewer);

        assertTrue(AttachmentOpener.open(fragment, file.getPath(), "remote/notes.txt",
                "notes.txt", 1, 7, 0));
        Intent started = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), started.getData());
        assertEquals("text/plain", started.getType());
    }

    @Test
    public void opensTheServerFileWhenNoCopyIsHere() {
        assertTrue(AttachmentOpener.open(fragment, "/no/such/notes.txt", "remote/notes.txt",
                "notes.txt", 1, 7, 0));
        Intent started = shadowOf(activity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(AvatarUrls.toUrl("remote/notes.txt")), started.getData());
        assertEquals("text/plain", started.getType());
    }

    /** A copy still downloading, shorter than the message's size, is not opened. */
    @Test
    public void opensTheServerFileWhileTheCopyIsPartial() throws Exception {
        File file = new File(activity.get().getCacheDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write('x');
        out.close();
        assertTrue(AttachmentOpener.open(fragment, file.getPath(), "remote/notes.txt",
                "notes.txt", 5, 7, 0));
        assertEquals(Uri.parse(AvatarUrls.toUrl("remote/notes.txt")),
                shadowOf(activity.get()).getNextStartedActivity().getData());
    }

    @Test
    public void saysNotFoundWithoutCopyOrServerFile() {
        assertFalse(AttachmentOpener.open(fragment, "", "", "notes.txt", 1, 7, 0));
        assertNull(shadowOf(activity.get()).getNextStartedActivity());
        assertEquals(activity.get().getString(R.string.file_not_found),
                ShadowToast.getTextOfLatestToast());
    }
}
