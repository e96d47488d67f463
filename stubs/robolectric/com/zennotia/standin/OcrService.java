// Stand-in for the OCR web service (a paid public service that can't be reached here): a small
// HTTP service on a loopback port that answers the form POST for /ocr/verification. It checks the
// Authorization header (APPCODE and a code), the token, and that the file field is the base64 of
// an image, and answers what it read, or another code and a message for each fault. The client
// reaches it through Java's standard http.proxyHost/http.proxyPort setting, so the URL stays.
package com.zennotia.standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class OcrService {
    private static HttpServer server;

    /** Starts the service once, and points Java's HTTP proxy setting at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/ocr/verification", OcrService::answer);
            server.start();
        }
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject answer = new JSONObject();
        int status = 400;
        BufferedImage image = null;
        if (authorization == null || !authorization.startsWith("APPCODE ") || authorization.substring(8).trim().isEmpty()) {
            status = 401;
            answer.put("code", "401");
            answer.put("msg", "Authorization must be APPCODE and a code");
        } else if (form.getOrDefault("token", "").isEmpty()) {
            answer.put("code", "4001");
            answer.put("msg", "token is empty");
        } else if ((image = decodeImage(form.get("file"))) == null) {
            answer.put("code", "4002");
            answer.put("msg", "file is not the base64 of an image");
        } else {
            status = 200;
            JSONObject read = new JSONObject();
            read.put("width", image.getWidth());
            read.put("height", image.getHeight());
            read.put("appName", form.get("appName"));
            read.put("packageId", form.get("packageId"));
            answer.put("code", "0000");
            answer.put("msg", read);
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static BufferedImage decodeImage(String file) {
        try {
            return file == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(file)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }
}
