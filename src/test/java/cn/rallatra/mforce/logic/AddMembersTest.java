package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.store.ContactCheckContract;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * AnswerCache.addMembers: people picked for a class become its members on the server stand-in and
 * in the store, under request 770; a request that names no one is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMembersTest {

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInSession.start();
        StandInSession.logIn(app);
    }

    @After
    public void tearDown() {
        StandInSession.stop(app, server);
    }

    @Test
    public void pickedPeopleBecomeMembersOfTheClass() throws Exception {
        final Response[] heard = new Response[1];
        ArrayList<String> ids = new ArrayList<String>(Collections.singletonList("2003"));
        assertTrue(new AnswerCache(app).addMembers(ids, "112", "1", new RequestCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
            }
        })));
        for (int i = 0; i < 200 && heard[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(AnswerCache.TYPE_ADD_MEMBERS, heard[0].getHeader().getType());
        assertEquals(1, heard[0].getResultCode());
        Cursor cursor = app.getContentResolver().query(ContactCheckContract.CONTENT_URI, new String[] {"status"},
                "contactId=? AND parentContactId=? AND userId=?", new String[] {"2003", "112", "1001"}, null);
        assertTrue(cursor.moveToFirst());
        cursor.close();
    }

    @Test
    public void noOneToAddSendsNothing() {
        assertFalse(new AnswerCache(app).addMembers(new ArrayList<String>(), "112", "1", null));
    }
}
