package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.ServerStandIn;

/**
 * Me -> Edit (ui.UserInfo): a picked picture is cropped, uploaded to the stand-in and becomes the
 * user's avatar there; Edit opens his own page in PersonInfoEditor, whose Edit opens his editor.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
        final java.util.concurrent.CountDownLatch synced = new java.util.concurrent.CountDownLatch(1);
        new cn.rallatra.mforce.logic.AnswerCache(app).refresh(true, new cn.rallatra.core.request.ActionClickListener() {
            @Override
            public void onResponse(cn.rallatra.core.request.Response response) {
                synced.countDown();
            }
        }, "1001");
        assertTrue(synced.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // a phone with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        StandInSession.stop(app, server);
    }

    @Test
    public void pickedPictureBecomesTheAvatarAndEditOpensHisPage() throws Exception {
        final String before = server.state().person("1001").avatar;
        File picture = new File(app.getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Activity screen = Robolectric.buildActivity(UserInfo.class, UserInfo.createIntent(app)).setup().get();
        screen.findViewById(R.id.edit_icon).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ListView items = ChatTest.findList(options.getWindow().getDecorView());
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(ChatTest.await(new ChatTest.Condition() {
            public boolean holds() {
                synchronized (server.state()) {
                    String avatar = server.state().person("1001").avatar;
                    return avatar != null && !avatar.equals(before);
                }
            }
        }));

        // the picture stays his through the next contact sync
        StandInSession.syncContacts(app);
        synchronized (server.state()) {
            assertEquals(server.state().person("1001").avatar, cn.rallatra.mforce.logic.store.Contact.findById(app, "1001", "1001").getAvatar());
        }

        screen.findViewById(R.id.title_right_btn).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(PersonInfoEditor.class.getName(), page.getComponent().getClassName());
        assertEquals("1001", page.getStringExtra("contact_id"));
        Activity own = Robolectric.buildActivity(PersonInfoEditor.class, page).setup().get();
        own.findViewById(R.id.title_right_btn).performClick();
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(cn.rallatra.mforce.extend.school.ui.EditTeacher.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("person_info").contains("Li Ming"));

        // his editor saves a new name and mobile number, and his classes stay
        final int relations = server.state().relationsOf("1001", null).size();
        Activity editor = Robolectric.buildActivity(cn.rallatra.mforce.extend.school.ui.EditTeacher.class, edit).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.name)).setText("Li Min");
        ((android.widget.EditText) editor.findViewById(R.id.mobile_num)).setText("13800000099");
        editor.findViewById(R.id.title_right_btn).performClick();
        assertTrue(ChatTest.await(new ChatTest.Condition() {
            public boolean holds() {
                synchronized (server.state()) {
                    return "Li Min".equals(server.state().person("1001").name);
                }
            }
        }));
        synchronized (server.state()) {
            assertEquals("13800000099", server.state().person("1001").mobile);
            assertEquals(relations, server.state().relationsOf("1001", null).size());
        }
    }
}
