package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.store.AreaRelationUris;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.SchoolState;
import cn.rallatra.mforce.testing.StandInSession;

import standin.ServerStandIn;

/**
 * DataSubmitter: a relation submitted by the user lands on the server stand-in, a change naming
 * an unknown node is refused as a whole, and the submit state of an app is its best area state.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSubmitterTest {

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

    private int submitRelation(String aid, String bid) throws InterruptedException {
        NodeRelation relation = new NodeRelation();
        relation.setAid(aid);
        relation.setBid(bid);
        relation.setKind("member");
        NodeInfo info = new NodeInfo();
        info.setNodeRelations(Collections.singletonList(relation));
        NodeInfoHolder holder = new NodeInfoHolder();
        holder.setNodeInfo(info);
        final Response[] heard = new Response[1];
        assertTrue(new DataSubmitter(app).submit(holder, "1001", new RequestCallback(new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard[0] = response;
            }
        })));
        for (int i = 0; i < 200 && heard[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(DataSubmitter.TYPE_SUBMIT, heard[0].getHeader().getType());
        return heard[0].getResultCode();
    }

    private boolean isMember(String userId, String groupId) {
        for (SchoolState.Relation relation : server.state().relations) {
            if (userId.equals(relation.userId) && groupId.equals(relation.groupId) && "member".equals(relation.kind)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void submittedRelationReachesTheServer() throws Exception {
        assertEquals(1, submitRelation("2001", "112"));
        assertTrue(isMember("2001", "112"));
    }

    @Test
    public void unknownNodeIsRefused() throws Exception {
        int before = server.state().relations.size();
        assertEquals(0, submitRelation("2001", "999"));
        assertEquals(before, server.state().relations.size());
    }

    @Test
    public void submitStateIsTheBestAreaStateOfTheApp() {
        insertArea("a1", "20001", "1");
        insertArea("a2", "20001", "2");
        insertArea("a3", "20001", "d");
        insertArea("a4", "20002", "1");
        assertEquals(2, DataSubmitter.getSubmitState(app, "1001", "20001"));
        assertEquals(1, DataSubmitter.getSubmitState(app, "1001", "20002"));
        assertEquals(0, DataSubmitter.getSubmitState(app, "1001", "20003"));
    }

    private void insertArea(String areaId, String appId, String status) {
        ContentValues values = new ContentValues();
        values.put("areaId", areaId);
        values.put("appId", appId);
        values.put("status", status);
        values.put("userId", "1001");
        app.getContentResolver().insert(AreaRelationUris.uri, values);
    }
}
