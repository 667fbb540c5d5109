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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Request> lastRequests = new ConcurrentHashMap<>();

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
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
        StubServer stubServer = new StubServer(httpServer, store);
        Api.register(stubServer, store);
        httpServer.createContext("/", stubServer::serve);
        httpServer.start();
        return stubServer;
    }

    /**
     * Serves the path; the name has no leading "/", e.g. "vendor_login".
     */
    public void handle(String path, Handler handler) {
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

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] upload = store.getUpload(path);
            if (upload != null) {
                exchange.sendResponseHeaders(200, upload.length);
                exchange.getResponseBody().write(upload);
                return;
            }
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
                Map<String, Request.Part> files = new LinkedHashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), fields);
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(readBody(exchange.getRequestBody()), fields);
                } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    parseMultipart(exchange.getRequestBody().readAllBytes(),
                            contentType.substring(contentType.indexOf("boundary=") + 9), fields, files);
                }
                String remote = exchange.getRemoteAddress().getAddress().getHostAddress();
                Request request = new Request(fields, files, remote);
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

    /**
     * Splits a multipart body at the boundary: parts with a file name go to files, the others to
     * fields. Bytes map one to one onto ISO-8859-1 characters, so file content survives the split.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Request.Part> files) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = headerEnd < 0 ? "" : part.substring(0, headerEnd);
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = Pattern.compile("; filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                files.put(name.group(1), new Request.Part(fileName.group(1), content));
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
