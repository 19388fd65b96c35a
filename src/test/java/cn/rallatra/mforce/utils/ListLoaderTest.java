package cn.rallatra.mforce.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.testing.LocalServer;

/**
 * The message loader of the screens and widgets against a server on localhost: what its listener
 * hears for an answer, a refused send and a send without network, and when it hears nothing; the
 * LoadingHelper's forwarding and dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ListLoaderTest {

    private LocalServer server;
    private ActivityController<Activity> activity;
    private final List<String> heard = new ArrayList<String>();
    private final List<Intent> data = new ArrayList<Intent>();

    /** Hears results, answers and progress in the order they come. */
    private final class Listener implements ResultListener, ListCallback, ProgressListener {
        @Override
        public void onResult(ListLoader loader, int resultCode, String id, Intent intent) {
            heard.add("result " + resultCode + " " + id);
            data.add(intent);
        }

        @Override
        public void onLoadResult(ListLoader loader, String id, String result) {
            heard.add("answer " + id + " " + (result == null ? null : MqttMessage.parse(result).getId()));
        }

        @Override
        public void onBegin(boolean showProgress) {
            heard.add("begin " + showProgress);
        }

        @Override
        public void onLoaded(ListLoader loader, String id) {
            heard.add("loaded " + id);
        }

        @Override
        public void onFinish() {
            heard.add("finish");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        server.stop();
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    private MqttMessage message(String refId) {
        MqttMessage message = new MqttMessage();
        message.setAppId("10001");
        message.setType("3002");
        message.setRefId(refId);
        ErrorHandler.prepare(message);
        return message;
    }

    /** Waits for the queue's answer and runs what it posted to the main thread. */
    private void settle(int expected) throws InterruptedException {
        for (int i = 0; i < 200 && heard.size() < expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAnsweredSendReachesEveryListenerType() throws Exception {
        server.answer(200, "{\"id\":\"m7\",\"refId\":\"r1\",\"createTime\":\"2024-09-02 08:00:00\"}");
        Listener listener = new Listener();
        ListLoader loader = new ListLoader(new LoaderContext(activity.get()), listener, listener);

        assertTrue(loader.send(message("r1"), true));
        settle(4);

        assertEquals("POST /rest/message/send.json", server.requests.get(0));
        assertEquals("r1", MqttMessage.parse(server.bodies.get(0)).getRefId());
        assertEquals("[begin true, loaded r1, result 0 r1, answer r1 m7, finish]", heard.toString());
        assertEquals("m7", MqttMessage.parse(data.get(0).getStringExtra(ListLoader.EXTRA_MSG_DATA)).getId());
    }

    @Test
    public void aRefusedSendGivesBackTheMessageSent() throws Exception {
        server.answer(500, "{}");
        Listener listener = new Listener();
        ListLoader loader = new ListLoader(activity.get(), new LoaderContext(activity.get()), listener);
        loader.setAutoNotify(false);

        loader.send(message("r2"), false);
        settle(2);

        assertEquals("[result -2 r2, answer r2 null]", heard.toString());
        MqttMessage sent = MqttMessage.parse(data.get(0).getStringExtra(ListLoader.EXTRA_MSG_DATA));
        assertEquals("r2", sent.getRefId());
        assertEquals("10001", sent.getAppId());
    }

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Listener listener = new Listener();
        ListLoader loader = new ListLoader(activity.get(), new LoaderContext(activity.get()), listener);

        assertFalse(loader.send(message("r3"), false));
        settle(2);

        assertEquals("[result -1 r3, answer r3 null]", heard.toString());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void cancelledReleasedOrOrphanedLoadersStaySilent() throws Exception {
        server.answer(200, "{\"id\":\"m8\"}");
        Listener listener = new Listener();
        ListLoader cancelled = new ListLoader(activity.get(), new LoaderContext(activity.get()), listener);
        cancelled.send(message("r4"), false);
        cancelled.cancel();
        ListLoader released = new ListLoader(activity.get(), new LoaderContext(activity.get()), listener);
        released.send(message("r5"), false);
        released.release();
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        ListLoader orphaned = new ListLoader(finishing, new LoaderContext(finishing), listener);
        orphaned.send(message("r6"), false);
        finishing.finish();

        for (int i = 0; i < 200 && server.requests.size() < 3; i++) {
            Thread.sleep(20);
        }
        settle(1);

        assertEquals(3, server.requests.size());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void loadingHelperForwardsFromStartToReleaseAndHidesItsDialog() {
        final List<Response> responses = new ArrayList<Response>();
        LoadingHelper helper = new LoadingHelper(new LoaderContext(activity.get()), new ResponseListener() {
            @Override
            public void onResponse(Response response) {
                responses.add(response);
            }
        });
        LoadingAdapter adapter = new LoadingAdapter(activity.get());
        Response response = new Response(new ResponseHeader(), Response.STATUS_SUCCESS, null);

        helper.onResponse(response);
        helper.start();
        helper.setAdapter(adapter);
        assertTrue(adapter.isShowing());
        helper.onResponse(response);
        assertFalse(adapter.isShowing());
        adapter.setEnabled(false);
        adapter.setShowLoading(true);
        assertFalse(adapter.isShowing());
        helper.release();
        helper.onResponse(response);

        assertEquals(1, responses.size());
        assertNull(responses.get(0).getData());
    }
}
