package cn.rallatra.mforce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.loader.MessageListItem;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.ChatMessage;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.testing.AppUser;
import cn.rallatra.mforce.testing.StandInSession;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SchoolState;
import standin.ServerStandIn;

/**
 * The chat as the contact screens open it (Chat.newIntent): liming in the app, chenhua on a
 * second client of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private ServerStandIn server;
    private Application app;
    private ServiceController<LoginService> service;
    private ActivityController<Chat> controller;
    private StandInSession.Client chenhua;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        service = Robolectric.buildService(LoginService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        LoginService.login(app, null, "liming", "123456", 0, "device", null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(await(new Condition() {
            public boolean holds() {
                return service.get().getTransport().isConnected();
            }
        }));
        final CountDownLatch synced = new CountDownLatch(1);
        new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                synced.countDown();
            }
        }, "1001");
        assertTrue(synced.await(10, TimeUnit.SECONDS));
        chenhua = new StandInSession.Client(server, "chenhua");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        chenhua.close();
        service.destroy();
        StandInSession.stop(app, server);
    }

    interface Condition {
        boolean holds();
    }

    static boolean await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            // the screen's clock goes on as the test waits (its reloads wait 200 ms apart)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private Chat openChat() {
        controller = Robolectric.buildActivity(Chat.class, Chat.newIntent(app, "3001")).setup();
        return controller.get();
    }

    /** The server's message from liming that the test looks for, or null. */
    private SchoolState.Message sent(String text) {
        synchronized (server.state()) {
            for (SchoolState.Message m : server.state().messages) {
                if ("1001".equals(m.fromUserId) && m.body != null && m.body.toString().contains(text)) {
                    return m;
                }
            }
        }
        return null;
    }

    private ListView list() {
        return (ListView) controller.get().findViewById(R.id.listview_immsg);
    }

    /** The list position of the row whose text is the text, or -1. */
    private int rowWith(String text) {
        ListView list = list();
        for (int i = 1; i < list.getCount(); i++) {
            if (text.equals(((Cursor) list.getItemAtPosition(i)).getString(5))) {
                return i;
            }
        }
        return -1;
    }

    private void send(Chat chat, String text) {
        ((EditText) chat.findViewById(R.id.im_edit_text)).setText(text);
        chat.findViewById(R.id.im_send_btn).performClick();
    }

    /** liming writes to the parent chenhua, who gets it in their session and answers; the answer is shown and read. */
    @Test
    public void textGoesBothWaysInTheSessionAndIsRead() throws Exception {
        Chat chat = openChat();
        // a parent's chat is titled by his pupil and relation
        assertEquals("Chen Xiao's Mother", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        send(chat, "hello chenhua");
        assertTrue(await(new Condition() {
            public boolean holds() {
                SchoolState.Message m = sent("hello chenhua");
                return m != null && m.parentId != null && chenhua.pushes.toString().contains("hello chenhua")
                        && lastRowStatus() == 4;
            }
        }));
        final String session = sent("hello chenhua").parentId;
        String answer = chenhua.post("/rest/message/send.json", "{\"appId\":515151,\"type\":\"3006\",\"fromUserId\":\"3001\","
                + "\"parentId\":\"" + session + "\",\"content\":\"hi teacher\"}");
        assertTrue(answer, answer.contains("\"resultCode\":1"));
        assertTrue(await(new Condition() {
            public boolean holds() {
                return rowWith("hi teacher") > 0;
            }
        }));
        // shown while the screen is open: marked read here and on the server (sys/readed/515151)
        assertTrue(await(new Condition() {
            public boolean holds() {
                synchronized (server.state()) {
                    for (SchoolState.Message m : server.state().messages) {
                        if ("3001".equals(m.fromUserId) && session.equals(m.parentId)) {
                            return m.readBy.contains("1001");
                        }
                    }
                }
                return false;
            }
        }));
    }

    /** Messages written one after another show in the order sent, each under the server's time; the Messages list shows the last. */
    @Test
    public void sentMessagesShowInTheOrderSent() throws Exception {
        Chat chat = openChat();
        final String[] texts = {"First", "Second", "Third", "Fourth"};
        for (final String text : texts) {
            // a second apart, as a user writes them
            Thread.sleep(1000);
            send(chat, text);
            assertTrue(await(new Condition() {
                public boolean holds() {
                    return rowWith(text) > 0 && lastRowStatus() == 4;
                }
            }));
        }
        for (int i = 1; i < texts.length; i++) {
            assertTrue(texts[i], rowWith(texts[i - 1]) < rowWith(texts[i]));
        }
        // the Messages list's row of the chat shows its latest message, liming's own, as sent
        AppUser user = new AppUser(app);
        Activity messages = user.start(Navigator.createIntentTo7(app));
        assertNotNull(user.await(messages.getWindow().getDecorView(), "Fourth"));
        assertEquals(4, ((MessageListItem) findList(messages.getWindow().getDecorView()).getItemAtPosition(0)).getStatus());
        user.close();
    }

    /** A picked location goes out as a position (latitude, longitude, address) and shows its address. */
    @Test
    public void pickedLocationIsSentAsAPosition() throws Exception {
        Chat chat = openChat();
        chat.findViewById(R.id.im_location_btn).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Location.class.getName(), pick.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 39.9).putExtra("longitude", 116.4).putExtra("address", "Main gate"));
        assertTrue(await(new Condition() {
            public boolean holds() {
                SchoolState.Message m = sent("Main gate");
                return m != null && chenhua.pushes.toString().contains("Main gate") && lastRowStatus() == 4;
            }
        }));
        String position = sent("Main gate").body.getAsJsonObject("position").toString();
        assertTrue(position, position.contains("\"latitude\":\"39.9\"") && position.contains("\"longitude\":\"116.4\""));
        ListView list = list();
        assertEquals("Main gate", ((TextView) list.getChildAt(list.getChildCount() - 1)
                .findViewById(R.id.txt_chatcontent)).getText().toString());
    }

    /** A picked file is uploaded and sent with its media; chenhua gets it. */
    @Test
    public void pickedFileIsUploadedAndSent() throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "plan.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write("term plan".getBytes("UTF-8"));
        out.close();
        Chat chat = openChat();
        chat.findViewById(R.id.im_file_btn).performClick();
        // the chat's file chooser, where the file is tapped
        AppUser user = new AppUser(app);
        Activity chooser = user.next(chat);
        AppUser.tap(user.await(chooser.getWindow().getDecorView(), "plan.txt"));
        user.handBack(chat, chooser);
        user.close();
        assertTrue(await(new Condition() {
            public boolean holds() {
                SchoolState.Message m = sent("plan.txt");
                return m != null && m.body.has("medias") && chenhua.pushes.toString().contains("plan.txt")
                        && lastRowStatus() == 4;
            }
        }));
    }

    /** A voice note held on the record button: the phone's recorder writes it, then it is uploaded and sent to chenhua. */
    @Test
    public void recordedVoiceNoteIsUploadedAndSent() throws Exception {
        Chat chat = openChat();
        chat.findViewById(R.id.im_voice_btn).performClick();
        View record = chat.findViewById(R.id.im_record_btn);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the phone's recorder writes the note to the file that the footer gave it
        java.lang.reflect.Field recordFile = cn.rallatra.mforce.widget.common.imfooter.Footer.class.getDeclaredField("recordFile");
        recordFile.setAccessible(true);
        File note = (File) recordFile.get(chat.findViewById(R.id.im_footer));
        FileOutputStream out = new FileOutputStream(note);
        out.write("#!AMR note".getBytes("UTF-8"));
        out.close();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        final String name = note.getName();
        assertTrue(await(new Condition() {
            public boolean holds() {
                SchoolState.Message m = sent(name);
                return m != null && m.body.has("medias") && chenhua.pushes.toString().contains(name) && lastRowStatus() == 4;
            }
        }));
    }

    /** Sent while the server is down: the fail icon shows; tapping it sends the message again. */
    @Test
    public void failedSendShowsItsIconAndIsResent() throws Exception {
        Chat chat = openChat();
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:1");
        send(chat, "are you there");
        assertTrue(await(new Condition() {
            public boolean holds() {
                return lastRowStatus() == 5;
            }
        }));
        final ListView list = list();
        View fail = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.image_chatsend_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());
        System.setProperty(AppConfig.SERVER_PROPERTY, server.baseUrl());
        fail.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(new Condition() {
            public boolean holds() {
                return sent("are you there") != null && lastRowStatus() == 4;
            }
        }));
    }

    /** Forward from the long-press menu: a level of the school opens, a person picked there gets the message. */
    @Test
    public void messageIsForwardedToAPersonPickedInALevel() throws Exception {
        Chat chat = openChat();
        send(chat, "sports day friday");
        assertTrue(await(new Condition() {
            public boolean holds() {
                return lastRowStatus() == 4;
            }
        }));
        ListView list = list();
        list.getChildAt(list.getChildCount() - 1).performLongClick();
        chat.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(2));
        AppUser user = new AppUser(app);
        SelectContactList school = (SelectContactList) user.next(chat);
        tap(school, "Sunny Hill Primary School");
        SelectContactList level = (SelectContactList) user.next(school);
        tap(level, "Zhao Lei");
        user.handBack(school, level);
        user.handBack(chat, school);
        user.close();
        Intent next = shadowOf(chat).getNextStartedActivity();
        while (!Chat.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(chat).getNextStartedActivity();
        }
        assertEquals("1003", next.getStringExtra("contact_id"));
        assertTrue(await(new Condition() {
            public boolean holds() {
                synchronized (server.state()) {
                    for (SchoolState.Message m : server.state().messages) {
                        if (m.toUserIds.contains("1003") && "\"sports day friday\"".equals(String.valueOf(m.content))) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }));
    }

    /** The class's chat: the title bar's button opens the class (ClassInfoManage), not a session's info. */
    @Test
    public void theClassChatsTitleOpensTheClass() throws Exception {
        controller = Robolectric.buildActivity(Chat.class, Chat.newIntent(app, "111")).setup();
        controller.get().findViewById(R.id.title_right_img_btn).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(cn.rallatra.mforce.extend.school.ui.ClassInfoManage.class.getName(), opened.getComponent().getClassName());
        assertEquals("111", opened.getStringExtra("contact_id"));
    }

    /** A voice note from chenhua is downloaded as it comes, and a tap on its row plays it from the file. */
    @Test
    public void receivedVoiceNoteIsDownloaded() throws Exception {
        // a phone with its storage mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Chat chat = openChat();
        send(chat, "send me the song");
        assertTrue(await(new Condition() {
            public boolean holds() {
                return lastRowStatus() == 4;
            }
        }));
        String session = sent("send me the song").parentId;
        String file = chenhua.post("/rest/file/upload.json?name=song.amr", "#!AMR voice");
        String key = file.replaceAll("(?s).*\"uri\":\"([^\"]+)\".*", "$1");
        chenhua.post("/rest/message/send.json", "{\"appId\":515151,\"type\":\"3006\",\"fromUserId\":\"3001\","
                + "\"parentId\":\"" + session + "\",\"content\":\"\",\"medias\":[{\"type\":\"audio\",\"fileUri\":\""
                + key + "\",\"size\":4,\"fileName\":\"song.amr\"}]}");
        final String[] local = new String[1];
        assertTrue(await(new Condition() {
            public boolean holds() {
                ListView list = list();
                for (int i = 1; i < list.getCount(); i++) {
                    Cursor row = (Cursor) list.getItemAtPosition(i);
                    if (row.getInt(4) == 1 && row.getInt(14) == 100 && row.getString(12) != null
                            && new File(row.getString(12)).isFile()) {
                        local[0] = row.getString(12);
                        return true;
                    }
                }
                return false;
            }
        }));
        assertEquals("#!AMR voice", new String(java.nio.file.Files.readAllBytes(new File(local[0]).toPath()), "UTF-8"));
        // the phone plays it: a tap on its row starts the player
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(local[0]),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
        ListView list = list();
        android.widget.ImageView voice = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.image_voice);
            if (row != null && local[0].equals(row.getTag())) {
                voice = (android.widget.ImageView) row;
            }
        }
        voice.performClick();
        assertEquals(R.drawable.anim_audio_playing, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    /** Taps the picker's row of that name once its list is loaded. */
    private static void tap(SelectContactList picker, final String name) throws InterruptedException {
        final ListView rows = findList(picker.getWindow().getDecorView());
        final int[] at = {-1};
        assertTrue(name, await(new Condition() {
            public boolean holds() {
                for (int i = 0; i < rows.getCount(); i++) {
                    Object row = rows.getItemAtPosition(i);
                    if (row instanceof Contact && name.equals(((Contact) row).getName())) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }));
        rows.performItemClick(null, at[0], 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int lastRowStatus() {
        ListView list = list();
        if (list.getCount() < 2) {
            return -1;
        }
        Cursor row = (Cursor) list.getItemAtPosition(list.getCount() - 1);
        return row.getInt(6);
    }
}
