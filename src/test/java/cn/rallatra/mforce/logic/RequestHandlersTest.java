package cn.rallatra.mforce.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.transport.HttpTransport;
import cn.rallatra.mforce.logic.transport.data.ArchiveRecord;
import cn.rallatra.mforce.logic.transport.data.BalanceResponse;
import cn.rallatra.mforce.logic.transport.data.FileResp;
import cn.rallatra.mforce.logic.transport.data.PackagesResp;
import cn.rallatra.mforce.testing.LocalServer;
import cn.rallatra.mforce.utils.JsonUtils;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The requesters and handlers of logic/ against a server on localhost: the commands they map, the
 * requests they send and the answers their listeners get; file transfers of HttpTransport.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalServer server;
    private final List<Response> heard = new ArrayList<Response>();
    private CountDownLatch latch;

    private ActionClickListener expect(int count) {
        latch = new CountDownLatch(count);
        return new ActionClickListener() {
            @Override
            public void onResponse(Response response) {
                heard.add(response);
                latch.countDown();
            }
        };
    }

    private void await() throws InterruptedException {
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    @Test
    public void contactRequesterSendsItsCardRequestsOneAtATime() throws Exception {
        ContactRequester requester = new ContactRequester(RuntimeEnvironment.getApplication());
        server.answer(200, "{\"resultCode\":1,\"card\":{\"code\":\"777\",\"type\":13,\"name\":\"Han Mei\"}}");
        ArchiveRecord record = new ArchiveRecord();
        List<String> expected = Arrays.asList("GET /rest/card/s1/p1.json", "GET /rest/card/list/p2.json",
                "POST /rest/card/save.json", "GET /rest/card/code/777.json", "GET /rest/card/query/s3.json");
        assertTrue(requester.sendContactPair("s1", "p1", expect(1)));
        await();
        assertTrue(requester.sendContact("p2", expect(1)));
        await();
        assertTrue(requester.sendRecord(record, expect(1)));
        await();
        assertTrue(requester.sendRemove("777", expect(1)));
        await();
        assertTrue(requester.sendQuery("s3", expect(1)));
        await();
        assertEquals(expected, server.requests);
        assertEquals(JsonUtils.getGson().toJson(record), server.bodies.get(2));
        Response byCode = heard.get(3);
        assertEquals(2051, byCode.getHeader().getType());
        assertEquals(Response.STATUS_SUCCESS, byCode.getStatus());
        ArchiveRecord answer = (ArchiveRecord) byCode.getData();
        assertEquals(1, answer.getResultCode());
        assertEquals(13, answer.getCard().getType());
        assertEquals("777", answer.getCard().getCode());
    }

    @Test
    public void friendRequesterSendsItsPackageAndWalletRequests() throws Exception {
        FriendRequester requester = new FriendRequester(RuntimeEnvironment.getApplication());
        server.answer(200, "{\"resultCode\":1,\"accounts\":[{\"balance\":12.5}],"
                + "\"packagesInfo\":{\"pkges\":[{\"name\":\"Basic\"}]}}");
        assertTrue(requester.fetchById("p1", expect(1)));
        await();
        assertTrue(requester.fetchInfo("p1", expect(1)));
        await();
        assertTrue(requester.removeItem("c1", expect(1)));
        await();
        assertTrue(requester.fetchStatus("p1", expect(1)));
        await();
        assertTrue(requester.setMemberIds("5", Arrays.asList("6", "7"), expect(1)));
        await();
        assertTrue(requester.fetchAll(expect(1)));
        await();
        assertTrue(requester.updatePair("p1", "p2", expect(1)));
        await();
        assertEquals(Arrays.asList("GET /rest/package/p1.json", "GET /rest/package/info/p1.json",
                "GET /rest/wallet/c1.json", "GET /rest/package/status/p1.json",
                "POST /rest/package/buy.json", "GET /rest/package/list.json",
                "POST /rest/package/change/p1/p2.json"), server.requests);
        assertEquals("{\"batch\":{\"ownerId\":5,\"rows\":[{\"id\":0,\"pkgId\":6},{\"id\":0,\"pkgId\":7}]}}",
                server.bodies.get(4));
        assertEquals(12.5, ((BalanceResponse) heard.get(2).getData()).getAccounts().get(0).getBalance(), 0);
        assertEquals("Basic", ((PackagesResp) heard.get(5).getData()).getPackagesInfo().getPkges().get(0)
                .getName());
    }

    @Test
    public void monitorHandlerAsksForTheAccountOfCommand4353AndRefusesNoOtherCommand() {
        AccountInfoRequest request = new AccountInfoRequest();
        request.setAccountId("a 1");
        ResponseHeader header = new ResponseHeader();
        header.setType(4353);
        header.setParams(request);
        server.answer(200, "{\"resultCode\":1,\"accountInfo\":{\"port\":6000}}");
        Response response = new MonitorRequestHandler().execute(header);
        assertEquals(Arrays.asList("GET /rest/monitor/accountInfo/a%201.json"), server.requests);
        assertEquals(6000, ((cn.rallatra.mforce.logic.transport.data.AccountInfoResp) response.getData())
                .getAccountInfo().getPort());
        header.setType(4354);
        assertEquals(Response.STATUS_INVALID_REQUEST, new MonitorRequestHandler().execute(header).getStatus());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void downloadsResumeFromThePartialFileAndUploadsPostTheFile() throws Exception {
        final byte[] whole = "0123456789".getBytes();
        server.stop();
        server = new LocalServer() {
            @Override
            protected void answer(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                exchange.sendResponseHeaders(range == null ? 200 : 206, whole.length - from);
                OutputStream out = exchange.getResponseBody();
                out.write(whole, from, whole.length - from);
                out.close();
            }
        };
        File partial = folder.newFile("partial");
        FileOutputStream out = new FileOutputStream(partial);
        out.write("0123".getBytes());
        out.close();
        TransferTask transfer = new TransferTask();
        transfer.setRemoteUrl(server.baseUrl() + "/file/f1");
        transfer.setLocalPath(partial.getPath());
        ResponseHeader header = new ResponseHeader();
        header.setType(257);
        header.setParams(transfer);
        header.setCallback(expect(1));
        DownloadTask task = new DownloadTask((byte) 0);
        assertTrue(task.start(header) != null);
        await();
        assertEquals("bytes=4-", server.exchanges.get(0).getRequestHeaders().getFirst("Range"));
        assertEquals(Response.STATUS_SUCCESS, heard.get(0).getStatus());
        assertEquals("0123456789", new String(LocalServer.read(new java.io.FileInputStream(partial))));
        assertFalse(transfer.getTask().isCancelled());

        TransferTask fresh = new TransferTask();
        fresh.setRemoteUrl(server.baseUrl() + "/file/f1");
        fresh.setLocalPath(new File(folder.getRoot(), "sub/new").getPath());
        header.setParams(fresh);
        assertEquals(Response.STATUS_SUCCESS, new HttpTransport().execute(header).getStatus());
        assertEquals("0123456789", new String(LocalServer.read(new java.io.FileInputStream(fresh.getLocalPath()))));
    }

    @Test
    public void uploadPostsTheLocalFileAndReadsTheStoredFile() throws Exception {
        File file = folder.newFile("a b.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("image".getBytes());
        out.close();
        UploadRequest upload = new UploadRequest();
        upload.setLocalPath(file.getPath());
        upload.setTemporary(true);
        ResponseHeader header = new ResponseHeader();
        header.setType(256);
        header.setParams(upload);
        server.answer(200, "{\"resultCode\":1,\"file\":{\"id\":\"f9\",\"url\":\"http://h/file/f9\"}}");
        Response response = new HttpTransport().execute(header);
        assertEquals(Arrays.asList("POST /rest/file/upload.json?name=a%20b.jpg"), server.requests);
        assertEquals("image", server.bodies.get(0));
        assertEquals("http://h/file/f9", ((FileResp) response.getData()).getFile().getUrl());
        upload.finish();
        assertFalse(file.exists());
    }
}
