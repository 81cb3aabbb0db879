/*
 * Stand-in for the Monetbil API server, which can't be reached here: an HTTPS server on
 * 127.0.0.1:443 that answers the widget endpoint, POST /widget/v2.1/{service_key}. A service key
 * and a whole amount above 0 record the payment under a new id and answer its payment_url;
 * anything else answers success:false with what is wrong. Each answer is printed as a line,
 * "recorded <id> <form fields>" or "refused <what is wrong>". It runs as its own process, from the project's folder:
 * java stubs/monetbil-api/stub/monetbil/api/MonetbilApiStub.java
 * The tests point api.monetbil.com at this machine (src/test/hosts) and trust
 * target/tls/server.p12, which the build makes and this server serves.
 */
package stub.monetbil.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MonetbilApiStub {

    private static final String WIDGET_PATH = "/widget/v2.1/";

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream("target/tls/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(WIDGET_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                widget(exchange);
            }
        });
        server.start();
        System.out.println("listening on 127.0.0.1:443");
    }

    private static void widget(HttpExchange exchange) {
        try {
            String serviceKey = exchange.getRequestURI().getPath().substring(WIDGET_PATH.length());
            Map<String, String> fields = formFields(exchange.getRequestBody());
            String answer;
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer = failure("POST expected");
            } else if (serviceKey.isEmpty()) {
                answer = failure("service key missing");
            } else if (!isAmount(fields.get("amount"))) {
                answer = failure("amount must be a whole number above 0");
            } else {
                String id = UUID.randomUUID().toString().replace("-", "");
                fields.put("service_key", serviceKey);
                System.out.println("recorded " + id + " " + fields);
                answer = "{\"success\":true,\"payment_url\":\"https://api.monetbil.com/pay/" + id + "\"}";
            }
            byte[] body = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static boolean isAmount(String amount) {
        try {
            return amount != null && Long.parseLong(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String failure(String message) {
        System.out.println("refused " + message);
        return "{\"success\":false,\"message\":\"" + message + "\"}";
    }

    private static Map<String, String> formFields(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
