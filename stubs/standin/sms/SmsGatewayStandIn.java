/*
 * Stand-in for the outside SMS gateway that the workflow engine's SmsNotifyHelper sends to-do
 * messages through (it is not part of this project and cannot run here). It listens on localhost;
 * point the setting sms.gateway.url in jdbc.properties at http://127.0.0.1:PORT/sms/send.
 * <p>
 * POST /sms/send with form fields mobile and content is accepted, printed and kept in memory;
 * GET /sms/sent lists what was received, one "mobile: content" line each. No message goes anywhere.
 * <p>
 * Run: java stubs/standin/sms/SmsGatewayStandIn.java [port]   (default port 18090)
 */
package standin.sms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmsGatewayStandIn {

    private final List<String> received = new ArrayList<>();

    private final HttpServer server;

    public SmsGatewayStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sms/send", this::send);
        server.createContext("/sms/sent", this::sent);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    private void send(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            reply(exchange, 405, "POST only");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(body);
        String mobile = form.get("mobile");
        String content = form.get("content");
        if (mobile == null || mobile.isEmpty() || content == null) {
            reply(exchange, 400, "mobile and content are required");
            return;
        }
        String line = mobile + ": " + content;
        synchronized (this) {
            received.add(line);
        }
        System.out.println("SMS " + line);
        reply(exchange, 200, "OK");
    }

    private void sent(HttpExchange exchange) throws IOException {
        reply(exchange, 200, String.join("\n", getReceived()));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        new SmsGatewayStandIn(port).start();
        System.out.println("SMS gateway stand-in on http://127.0.0.1:" + port + "/sms/send");
    }
}
