// Stand-in for the vendor's web services the app calls over HTTP (log upload, and the like): one
// small local server on this machine. It starts with the SDK stand-in and puts its address in the
// system property "service.base.url", which the callers read in place of their fixed hosts.
package com.lib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/** The local HTTP server: each path the callers request answers as they parse it. */
public final class HttpServices {
    /** The setting the callers read for the base URL ("http://127.0.0.1:port/"). */
    public static final String BASE_URL_PROPERTY = "service.base.url";
    private static HttpServer server;

    private HttpServices() {
    }

    /** Starts the server once per process on a free port of this machine. */
    static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/log/upload", HttpServices::logUpload);
            server.createContext("/api/getFaceIDBucket", HttpServices::faceIdBucket);
            server.createContext("/deviceSuperPassword", HttpServices::deviceSuperPassword);
            server.setExecutor(null);
            server.start();
            System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        } catch (IOException | RuntimeException e) {
            server = null;
            android.util.Log.w("HttpServices", "local services not started", e);
        }
    }

    /** The uploads the log server has kept, oldest first: their fields, and "log", the text of the zipped log files. */
    private static final List<Map<String, String>> logUploads = new ArrayList<>();

    public static synchronized List<Map<String, String>> logUploads() {
        return new ArrayList<>(logUploads);
    }

    /**
     * POST log/upload (form fields, or query fields and a multipart zip in the part "upload"): kept
     * and answered "Success"; one with neither a message nor a log file is refused (400).
     */
    private static void logUpload(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "{\"code\":405,\"msg\":\"Method Not Allowed\"}");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> upload = new LinkedHashMap<>();
        fields(ex.getRequestURI().getRawQuery(), upload);
        if (type.startsWith("application/x-www-form-urlencoded")) fields(new String(body, StandardCharsets.UTF_8), upload);
        byte[] zip = type.startsWith("multipart/form-data") ? part(body, type, "upload") : null;
        if (zip != null) upload.put("log", unzip(zip));
        if (upload.getOrDefault("message", "").isEmpty() && zip == null) {
            send(ex, 400, "{\"code\":400,\"msg\":\"Empty upload\"}");
            return;
        }
        synchronized (HttpServices.class) {
            logUploads.add(upload);
        }
        send(ex, 200, "{\"code\":2000,\"msg\":\"Success\"}");
    }

    private static void fields(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The content of the multipart part called name, or null. */
    private static byte[] part(byte[] body, String type, String name) {
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        // One char per byte, so the indexes in text are those in body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("name=\"" + name + "\"");
        int start = header < 0 ? -1 : text.indexOf("\r\n\r\n", header);
        int end = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(at + 9).replace("\"", ""), start);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    /** The text of the files in a zip ("" when it is none). */
    private static String unzip(byte[] zip) {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            while (in.getNextEntry() != null) text.append(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.w("HttpServices", "uploaded log is no zip", e);
        }
        return text.toString();
    }

    /** GET api/getFaceIDBucket: the storage bucket that face pictures go to, as BucketLocator reads it. */
    private static void faceIdBucket(HttpExchange ex) throws IOException {
        send(ex, 200, "{\"aliyun\":{\"BucketName\":\"xmfaceid\"}}");
    }

    /**
     * GET deviceSuperPassword?text=(a device's VerifyQRCode text)&uuid&appkey: a reset code for the
     * device that CheckVerifyCode then takes; {"sn", "notifyPhone" or "notifyEmail"} when it went to
     * the device's security phone or e-mail, else {"sn", "securityCode"}; sn "" for a text that is
     * no device's.
     */
    private static void deviceSuperPassword(HttpExchange ex) throws IOException {
        String text = "";
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("text=")) text = java.net.URLDecoder.decode(pair.substring(5), "UTF-8");
        }
        String sn = FunSDK.DecDevInfo(text).split(",")[0];
        com.alibaba.fastjson.JSONObject dev = sn.isEmpty() ? null : FunSDK.world.device(sn);
        com.alibaba.fastjson.JSONObject answer = new com.alibaba.fastjson.JSONObject();
        if (dev == null) {
            answer.put("securityCode", "");
            answer.put("sn", "");
            send(ex, 200, answer.toJSONString());
            return;
        }
        Object kept = FunSDK.world.config(dev, "General.PwdSafety");
        com.alibaba.fastjson.JSONObject safety = kept instanceof com.alibaba.fastjson.JSONObject ? (com.alibaba.fastjson.JSONObject) kept : new com.alibaba.fastjson.JSONObject();
        String phone = safety.getString("SecurityPhone"), email = safety.getString("SecurityEmail");
        if (phone != null && !phone.isEmpty()) {
            answer.put("notifyPhone", phone);
            dev.put("verifyCode", FunSDK.world.issueCode(phone));
        } else if (email != null && !email.isEmpty()) {
            answer.put("notifyEmail", email);
            dev.put("verifyCode", FunSDK.world.issueCode(email));
        } else {
            dev.put("verifyCode", FunSDK.world.issueCode(sn));
            answer.put("securityCode", dev.getString("verifyCode"));
        }
        answer.put("sn", dev.getString("sn"));
        send(ex, 200, answer.toJSONString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
