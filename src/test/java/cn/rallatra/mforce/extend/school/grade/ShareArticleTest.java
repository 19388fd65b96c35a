package cn.rallatra.mforce.extend.school.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.report.SocialResp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.testing.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/**
 * Sharing an article as the feed's share button asks for it (SocialInfoManager.updateValue with
 * the app and the message id): the stand-in answers the message's share address.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareArticleTest {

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
    public void articleOfTheNewsGetsItsShareAddress() throws Exception {
        final Response[] heard = new Response[1];
        assertTrue(new SocialInfoManager(app).updateValue(UserInfo.getInstance().getUserId(), "10002", "6003",
                new ActionClickListener() {
                    @Override
                    public void onResponse(Response response) {
                        heard[0] = response;
                    }
                }));
        for (int i = 0; i < 200 && heard[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        SocialResp answer = (SocialResp) heard[0].getData();
        assertEquals(1, answer.getResultCode());
        assertEquals(server.baseUrl() + "/rest/vke/10002/6003.json", answer.getHomePage().getShareUrl());
        assertEquals("School news", answer.getHomePage().getSignature());
    }
}
