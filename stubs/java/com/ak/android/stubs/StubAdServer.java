package com.ak.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the ad server, which is not rebuilt here: a plain HTTP server on 127.0.0.1 that
 * answers each path /NAME from the file NAME or NAME.json of the data folder it is given (404
 * when there is none), with "{{server}}" in .json files replaced by its own address, and keeps
 * the body of every POST it receives, by path (the SDK's reports arrive at /report).
 * Point the SDK at it with the system property ak.server=url().
 * Command line: java -cp target/test-classes com.ak.android.stubs.StubAdServer DATA_DIR [PORT]
 */
public final class StubAdServer {
    private final File dataDir;
    private final List<String[]> received = new ArrayList<String[]>();
    private HttpServer server;

    public StubAdServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public StubAdServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies POSTed to the path, oldest first. */
    public synchronized List<String> received(String path) {
        List<String> bodies = new ArrayList<String>();
        for (String[] request : received) {
            if (request[0].equals(path)) {
                bodies.add(request[1]);
            }
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if ("POST".equals(exchange.getRequestMethod())) {
                synchronized (this) {
                    received.add(new String[] {path, new String(body, StandardCharsets.UTF_8)});
                }
            }
        }
        File file = new File(dataDir, path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            file = new File(file.getPath() + ".json");
        }
        byte[] answer;
        int status = 200;
        if (path.equals("/report")) {
            answer = "{\"errno\":\"0\"}".getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".json")) {
                answer = new String(answer, StandardCharsets.UTF_8).replace("{{server}}", url())
                        .getBytes(StandardCharsets.UTF_8);
            }
        } else {
            status = 404;
            answer = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        StubAdServer stub = new StubAdServer(new File(args.length > 0 ? args[0] : "stubs/data"))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stand-in ad server at " + stub.url() + " (-Dak.server=" + stub.url() + ")");
    }
}
