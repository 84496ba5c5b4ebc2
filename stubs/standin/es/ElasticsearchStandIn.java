/*
 * Stand-in for the Elasticsearch 7 server that ElasticsearchFulltextIndexBuilder talks to (it cannot
 * run here). It keeps documents in memory and answers, on 127.0.0.1, the REST calls that builder's
 * client makes, in the form that client reads them:
 *   HEAD /                               ping
 *   GET  /                               the server info (version 7.17, the client checks it first)
 *   DELETE /{index}/_doc/{id}            one document (404 "not_found" when it is not there)
 *   POST /{index}/_delete_by_query       {"query":{"match_all":{}}} or a term query on one field
 * and, to put documents in by hand, PUT /{index}/_doc/{id} with the JSON document and
 * GET /{index}/_count. Every answer carries the X-Elastic-Product header the client requires.
 * Set the system settings elasticSearchServerHost to 127.0.0.1 and elasticSearchServerPort to the port.
 * Run: java stubs/standin/es/ElasticsearchStandIn.java [port]   (default port 9200)
 */
package standin.es;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElasticsearchStandIn {

    private static final Pattern TERM = Pattern.compile(
            "\"term\"\\s*:\\s*\\{\\s*\"([^\"]+)\"\\s*:\\s*\\{\\s*\"value\"\\s*:\\s*\"?([^\",}]*)\"?");

    /** index name -> document id -> JSON source */
    private final Map<String, Map<String, String>> indices = new ConcurrentHashMap<>();

    private final HttpServer server;

    public ElasticsearchStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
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

    /** Puts a document in, as PUT /{index}/_doc/{id} does. */
    public void put(String index, String id, String json) {
        indices.computeIfAbsent(index, k -> new ConcurrentHashMap<>()).put(id, json);
    }

    public int count(String index) {
        Map<String, String> docs = indices.get(index);
        return docs == null ? 0 : docs.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.length == 1 && path[0].isEmpty()) {
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("X-Elastic-Product", "Elasticsearch");
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            } else {
                reply(exchange, 200, "{\"name\":\"standin\",\"cluster_name\":\"standin\",\"cluster_uuid\":\"standin\",\"version\":{\"number\":\"7.17.24\","
                        + "\"build_flavor\":\"default\",\"build_type\":\"tar\",\"build_hash\":\"standin\",\"build_date\":\"2024-01-01T00:00:00Z\","
                        + "\"build_snapshot\":false,\"lucene_version\":\"8.11.3\",\"minimum_wire_compatibility_version\":\"6.8.0\","
                        + "\"minimum_index_compatibility_version\":\"6.0.0-beta1\"},\"tagline\":\"You Know, for Search\"}");
            }
            return;
        }
        String index = path[0];
        if (path.length == 3 && "_doc".equals(path[1])) {
            String id = path[2];
            if ("DELETE".equals(method)) {
                Map<String, String> docs = indices.get(index);
                boolean found = docs != null && docs.remove(id) != null;
                // A missing index also gives this 404 with result not_found here, where
                // Elasticsearch answers 404 with an index_not_found_exception error.
                reply(exchange, found ? 200 : 404, docResult(index, id, found ? "deleted" : "not_found"));
            } else if ("PUT".equals(method) || "POST".equals(method)) {
                put(index, id, body);
                // Always 201, created and version 1, even when the id already exists, where
                // Elasticsearch replaces the document and answers 200, updated, with a raised
                // version.
                reply(exchange, 201, docResult(index, id, "created"));
            } else {
                reply(exchange, 405, "{\"error\":\"method not served by the stand-in\",\"status\":405}");
            }
            return;
        }
        if (path.length == 2 && "_delete_by_query".equals(path[1]) && "POST".equals(method)) {
            int deleted = 0;
            Map<String, String> docs = indices.get(index);
            // A missing index gives 200 with nothing deleted here, where Elasticsearch answers
            // 404.
            if (docs != null) {
                Matcher term = TERM.matcher(body);
                boolean all = body.contains("\"match_all\"");
                if (!all && !term.find()) {
                    reply(exchange, 400, "{\"error\":\"only match_all and term queries are served by the stand-in\",\"status\":400}");
                    return;
                }
                Pattern field = all ? null : Pattern.compile("\"" + Pattern.quote(term.group(1))
                        + "\"\\s*:\\s*\"?" + Pattern.quote(term.group(2)) + "\"?\\s*[,}]");
                for (Map.Entry<String, String> doc : docs.entrySet()) {
                    // The term is found by a text match on the stored JSON, at any depth and
                    // without analysis, so results can differ from a real term query.
                    if (all || field.matcher(doc.getValue()).find()) {
                        docs.remove(doc.getKey());
                        deleted++;
                    }
                }
            }
            reply(exchange, 200, "{\"took\":1,\"timed_out\":false,\"total\":" + deleted + ",\"deleted\":" + deleted
                    + ",\"batches\":1,\"version_conflicts\":0,\"noops\":0,\"retries\":{\"bulk\":0,\"search\":0},"
                    + "\"throttled_millis\":0,\"requests_per_second\":-1.0,\"throttled_until_millis\":0,\"failures\":[]}");
            return;
        }
        if (path.length == 2 && "_count".equals(path[1])) {
            // The body's query is ignored and a missing index counts 0, where Elasticsearch counts
            // only matching documents and answers 404.
            reply(exchange, 200, "{\"count\":" + count(index) + "}");
            return;
        }
        reply(exchange, 400, "{\"error\":\"not served by the stand-in\",\"status\":400}");
    }

    private static String docResult(String index, String id, String result) {
        return "{\"_index\":\"" + index + "\",\"_type\":\"_doc\",\"_id\":\"" + id + "\",\"_version\":1,\"result\":\"" + result
                + "\",\"_shards\":{\"total\":1,\"successful\":1,\"failed\":0},\"_seq_no\":0,\"_primary_term\":1}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.getResponseHeaders().set("X-Elastic-Product", "Elasticsearch");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
        new ElasticsearchStandIn(port).start();
        System.out.println("Elasticsearch stand-in on http://127.0.0.1:" + port);
    }
}
