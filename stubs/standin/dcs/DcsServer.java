/*
 * Stand-in for the document-conversion server that KGSurReadDCSUtil posts to (that server can't be
 * had here). It answers, on 127.0.0.1, the calls the client makes, the way the client reads them:
 *   POST /api/v1/token   {"app_key","app_secret"} -> {"code":"0","token":...} (code "1" and a
 *                        message when the key pair given at start does not match)
 *   POST /api/office/pdf, /api/wps/pdf   multipart "file", ?token= -> 200 with the PDF, converted
 *                        by LibreOffice (soffice --headless --convert-to pdf)
 *   POST /api/office/ofd, /api/wps/ofd   the same PDF bytes, the stand-in's plain "OFD" output
 *   POST /api/v1/pdf2ofd                 the uploaded PDF itself, likewise
 * A missing or unknown token, a missing file or a failed conversion answers status 700 with
 * {"code":"1","message":...}, which the client hands back as its error text.
 * Start: java stubs/standin/dcs/DcsServer.java [port, default 8099] [app_key app_secret]
 * and set kgSurReadDCSServerUrl to http://127.0.0.1:<port>. JDK only, so it runs as a single file.
 */
package standin.dcs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DcsServer {

    /** How long a token stays valid. */
    private static final long TOKEN_MILLIS = TimeUnit.HOURS.toMillis(2);

    private final String appKey;
    private final String appSecret;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** LibreOffice runs one conversion at a time with its own profile. */
    private final Object converterLock = new Object();
    private final Path profile;

    public DcsServer(String appKey, String appSecret) throws IOException {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.profile = Files.createTempDirectory("dcs-profile");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        DcsServer dcs = new DcsServer(args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/token", dcs::token);
        server.createContext("/api/office/pdf", exchange -> dcs.convert(exchange, true));
        server.createContext("/api/wps/pdf", exchange -> dcs.convert(exchange, true));
        server.createContext("/api/office/ofd", exchange -> dcs.convert(exchange, true));
        server.createContext("/api/wps/ofd", exchange -> dcs.convert(exchange, true));
        server.createContext("/api/v1/pdf2ofd", exchange -> dcs.convert(exchange, false));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Document-conversion stand-in on http://127.0.0.1:" + port);
    }

    private void token(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (appKey != null && !(appKey.equals(jsonString(body, "app_key")) && appSecret.equals(jsonString(body, "app_secret")))) {
                answerJson(exchange, 200, "1", "app_key或app_secret错误", null);
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, System.currentTimeMillis() + TOKEN_MILLIS);
            answerJson(exchange, 200, "0", "ok", token);
        } finally {
            exchange.close();
        }
    }

    /** toPdf: convert the upload with LibreOffice; otherwise hand the uploaded PDF back. */
    private void convert(HttpExchange exchange, boolean toPdf) throws IOException {
        try {
            Long expires = tokens.get(query(exchange, "token"));
            if (expires == null || expires < System.currentTimeMillis()) {
                answerJson(exchange, 700, "1", "token无效或已过期", null);
                return;
            }
            Object[] upload = filePart(exchange);
            if (upload == null) {
                answerJson(exchange, 700, "1", "请求中没有文件(file)", null);
                return;
            }
            String fileName = (String) upload[0];
            byte[] content = (byte[]) upload[1];
            String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : "";
            byte[] pdf;
            if (!toPdf || ".pdf".equals(extension)) {
                pdf = content;
            } else {
                pdf = libreOffice(content, extension);
                if (pdf == null) {
                    answerJson(exchange, 700, "1", "文件转换失败：" + fileName, null);
                    return;
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf);
            }
        } finally {
            exchange.close();
        }
    }

    /** The PDF LibreOffice makes of the document, or null when it makes none. */
    private byte[] libreOffice(byte[] content, String extension) throws IOException {
        Path dir = Files.createTempDirectory("dcs");
        try {
            Path input = dir.resolve("document" + extension.replaceAll("[^.a-z0-9]", ""));
            Files.write(input, content);
            ProcessBuilder builder = new ProcessBuilder("soffice", "-env:UserInstallation=" + profile.toUri(),
                    "--headless", "--convert-to", "pdf", "--outdir", dir.toString(), input.toString());
            builder.redirectErrorStream(true);
            builder.redirectOutput(dir.resolve("soffice.log").toFile());
            synchronized (converterLock) {
                Process process = builder.start();
                if (!process.waitFor(300, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    return null;
                }
            }
            Path output = dir.resolve("document.pdf");
            return Files.isRegularFile(output) ? Files.readAllBytes(output) : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** File name and bytes of the multipart part named "file", or null. */
    private static Object[] filePart(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (m == null || !m.find()) {
            return null;
        }
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                return null;
            }
            int next = indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:.*?[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find() && "file".equals(name.group(1))) {
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return new Object[] { file.find() ? file.group(1) : "", content };
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static void answerJson(HttpExchange exchange, int status, String code, String message, String token)
            throws IOException {
        String json = "{\"code\":\"" + code + "\",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\"" + (token == null ? "" : ",\"token\":\"" + token + "\"") + "}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
