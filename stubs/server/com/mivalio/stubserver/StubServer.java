/*
 * API server replacement (the app's backend cannot be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver and Gson that serves the paths the app calls on its main API, its
 * vendor-template API and its geo-IP API, from an in-memory store seeded from stubs/data/*.json.
 * Every answer is HTTP 200 with the body {"status":…, "message":…, "data":…}.
 */
package com.mivalio.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server: binds 127.0.0.1, routes each path to its {@link Handler} (see {@link Api}) and writes
 * the reply as JSON.
 */
public class StubServer {
    /**
     * System property naming the data folder; default "stubs/data" under the working directory.
     */
    public static final String DATA_DIR_PROPERTY = "stubserver.data";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Request> lastRequests = new ConcurrentHashMap<>();

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts on the port (0: a free one) with the data of the default folder.
     */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty(DATA_DIR_PROPERTY, "stubs/data")));
    }

    /**
     * Starts on the port (0: a free one) with the data of the given folder.
     */
    public static StubServer start(int port, Path dataDir) throws IOException {
        Store store = Store.load(dataDir);
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stubServer = new StubServer(httpServer);
        Api.register(stubServer, store);
        httpServer.createContext("/", stubServer::serve);
        httpServer.start();
        return stubServer;
    }

    /**
     * Serves the path; the name has no leading "/", e.g. "vendor_login".
     */
    void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL, ending in "/", e.g. "http://127.0.0.1:41234/".
     */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    /**
     * The last request served on the path (without the leading "/"), or null when none came.
     */
    public Request lastRequest(String path) {
        return lastRequests.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts on the port given as the first argument, or a free one, and prints the URL.
     */
    public static void main(String[] args) throws IOException {
        StubServer stubServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stubServer.getUrl());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Handler handler = handlers.get(path);
            if (handler == null) {
                // A path without a leading "/" in the app is resolved under the base URL's path.
                handler = handlers.get(path.substring(path.lastIndexOf('/') + 1));
            }
            Reply reply;
            if (handler == null) {
                reply = Reply.error(404, "No such path: /" + path);
            } else {
                Map<String, String> fields = new LinkedHashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), fields);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(readBody(exchange.getRequestBody()), fields);
                }
                String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
                Request request = new Request(fields, remote);
                lastRequests.put(path, request);
                try {
                    reply = handler.handle(request);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Reply.error(500, e.toString());
                }
            }
            byte[] bytes = GSON.toJson(reply.getBody()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
