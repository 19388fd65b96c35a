package cn.rallatra.mforce.testing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.DatabaseHelper;

import standin.ServerStandIn;

/**
 * The server stand-in with its broker on free ports and the app pointed at them; logIn logs the
 * school's "liming" in through UserRole, as the tests of a logged-in user's jobs begin.
 */
public final class StandInSession {

    private StandInSession() {
    }

    public static ServerStandIn start() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.start("stubs/server/school.json", 0, 0);
        System.setProperty(AppConfig.SERVER_PROPERTY, server.baseUrl());
        System.setProperty(AppConfig.BROKER_PROPERTY, "tcp://" + server.pushHost() + ":" + server.pushPort());
        return server;
    }

    public static void logIn(Application app) {
        final Response[] heard = new Response[1];
        new UserRole(app).login(null, "liming", "123456", 0, "device", null, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
            }
        });
        assertEquals(1, heard[0].getResultCode());
    }

    /** Runs the logged-in user's contact sync (AnswerCache.refresh) and waits until it is stored. */
    public static void syncContacts(Application app) throws InterruptedException {
        final java.util.concurrent.CountDownLatch synced = new java.util.concurrent.CountDownLatch(1);
        final Response[] heard = new Response[1];
        new AnswerCache(app).refresh(true, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
                synced.countDown();
            }
        }, UserInfo.getInstance().getUserId());
        synced.await(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, heard[0].getResultCode());
    }

    /** Stops the stand-in, clears the setting and closes the store's databases. */
    public static void stop(Application app, ServerStandIn server) {
        server.stop();
        System.clearProperty(AppConfig.SERVER_PROPERTY);
        System.clearProperty(AppConfig.BROKER_PROPERTY);
        DatabaseHelper.getInstance(app).close();
        ListMessageDatabaseHelper.getInstance(app).close();
    }
}
