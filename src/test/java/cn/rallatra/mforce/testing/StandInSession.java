package cn.rallatra.mforce.testing;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.ListMessageDatabaseHelper;
import cn.rallatra.mforce.logic.store.DatabaseHelper;

import standin.ServerStandIn;

/**
 * The server stand-in with its broker on free ports and the app pointed at them; logIn logs the
 * school's "liming" (or another account) in through UserRole, as the tests of a logged-in user's
 * jobs begin.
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
        logIn(app, "liming");
    }

    /** Logs the account in (the data file's password). */
    public static void logIn(Application app, String loginName) {
        final Response[] heard = new Response[1];
        new UserRole(app).login(null, loginName, "123456", 0, "device", null, new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
            }
        });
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
