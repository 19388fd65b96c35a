package cn.rallatra.mforce.testing;

import cn.rallatra.mforce.AppConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An HTTP server on a free localhost port that records each request ("METHOD /path?query", its
 * body and headers) and answers with the status and body set last. The app's server setting points
 * at it while it runs.
 */
public class LocalServer {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    public final List<HttpExchange> exchanges = Collections.synchronizedList(new ArrayList<HttpExchange>());
    public volatile int status = 200;
    public volatile byte[] answer = "{\"resultCode\":1}".getBytes();
    public volatile String contentType = "application/json; charset=utf-8";
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                        + (exchange.getRequestURI().getRawQuery() != null
                                ? "?" + exchange.getRequestURI().getRawQuery() : ""));
                bodies.add(new String(read(exchange.getRequestBody()), "UTF-8"));
                exchanges.add(exchange);
                answer(exchange);
            }
        });
        server.start();
        System.setProperty(AppConfig.SERVER_PROPERTY, baseUrl());
    }

    /** Answers with {@link #status} and {@link #answer}; tests may answer otherwise. */
    protected void answer(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void answer(int status, String json) {
        this.status = status;
        this.answer = json.getBytes();
    }

    public void stop() {
        server.stop(0);
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
