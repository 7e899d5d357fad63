/*
 * Replacement of the merchant server that AuthManager asks at http://api.example:18081 (not to be
 * had here), on the JDK's com.sun.net.httpserver. POST /alipay/getinfo answers a merchant it knows
 * with its appid, pid and the PKCS#8 base64 private key of an RSA key pair generated at start; an
 * unknown memcode gets 404. GET /alipay/alipayfeedback answers the user info of Alipay's sign-in
 * service, which is only a plain stand-in here: any auth code of a known app gives a certified user.
 * Runs point the app's fixed URLs at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package merchant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MerchantServer {
    private final HttpServer server;
    private final KeyPair keyPair;
    private final Set<String> memcodes;

    public MerchantServer(int port, String... memcodes) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        this.memcodes = new HashSet<>(Arrays.asList(memcodes));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/alipay/getinfo", this::getInfo);
        server.createContext("/alipay/alipayfeedback", this::feedback);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String appId(String memcode) {
        return "app_" + memcode;
    }

    /** A 16-digit Alipay-style id (2088...) that stays the same for the same key. */
    private static String alipayId(String key) {
        return "2088" + String.format("%012d", Math.abs((long) key.hashCode()));
    }

    private void getInfo(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String memcode = request == null ? null : request.getString("memcode");
        JSONObject answer = new JSONObject();
        if (!"POST".equals(exchange.getRequestMethod()) || !memcodes.contains(memcode)) {
            answer.put("error", "unknown merchant");
            reply(exchange, 404, answer);
            return;
        }
        answer.put("appid", appId(memcode));
        answer.put("pid", alipayId(memcode));
        answer.put("privateKey", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
        reply(exchange, 200, answer);
    }

    private void feedback(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String authCode = query.get("auth_code");
        JSONObject answer = new JSONObject();
        if (authCode == null || authCode.isEmpty() || memcodes.stream().noneMatch(m -> appId(m).equals(query.get("app_id")))) {
            answer.put("code", "40002");
            answer.put("msg", "Invalid Arguments");
        } else {
            JSONObject user = new JSONObject();
            user.put("user_id", alipayId(authCode));
            user.put("user_status", "T");
            user.put("is_certified", "T");
            JSONObject body = new JSONObject();
            body.put("alipay_user_info_share_response", user);
            answer.put("code", "10000");
            answer.put("msg", "Success");
            answer.put("body", body.toJSONString());
        }
        reply(exchange, 200, answer);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** java merchant.MerchantServer PORT MEMCODE... */
    public static void main(String[] args) throws Exception {
        MerchantServer server = new MerchantServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Merchant server on 127.0.0.1:" + server.getPort());
    }
}
