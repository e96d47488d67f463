// Stand-in for the OCR web service (a paid public service that can't be reached here): a small
// HTTPS service on a loopback port that answers the form POST for /ocr/verification. It checks the
// Authorization header (APPCODE and a code), the token, and that the file field is the base64 of
// an image, and answers what it read, or another code and a message for each fault. The client
// reaches it through Java's standard https.proxyHost/https.proxyPort setting, a loopback tunnel
// that takes CONNECT for the service's host alone, so the URL stays. Its certificate for that
// host is made at start with the JDK's keytool, and HTTPS connections are set to trust it.
package com.zennotia.standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class OcrService {
    private static final String HOST = "hiddenapis.market.alicloudapi.com";
    private static final String PASSWORD = "standin";
    private static HttpsServer server;
    private static ServerSocket tunnel;

    /** Starts the service and its tunnel once, and points Java's HTTPS proxy setting at the tunnel. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            File keys = File.createTempFile("ocr-service", ".p12");
            keys.delete();
            keys.deleteOnExit();
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-alias", "service", "-keyalg", "RSA",
                    "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the service's certificate: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                store.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, PASSWORD.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            server.createContext("/ocr/verification", OcrService::answer);
            server.start();
            tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = tunnel.accept();
                        Thread connection = new Thread(() -> connect(client));
                        connection.setDaemon(true);
                        connection.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Reads the CONNECT request's head; for the service's host it answers 200 and joins the two ends. */
    private static void connect(Socket client) {
        try (client; Socket service = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            StringBuilder head = new StringBuilder();
            for (int b; head.indexOf("\r\n\r\n") < 0 && (b = client.getInputStream().read()) != -1; ) {
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT " + HOST + ":443 ")) {
                client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> copy(service, client));
            back.setDaemon(true);
            back.start();
            copy(client, service);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client went away; both ends are closed
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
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
