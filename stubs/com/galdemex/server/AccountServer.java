package com.galdemex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the account and subscription server (KaleID.ApiUrls.baseUrl(), not rebuilt),
 * run on this machine: {@code java -cp target/classes:... com.galdemex.server.AccountServer [port]}.
 * /login issues an account (id, token, 32-character key) per Huawei union id; /check and
 * /checksvip answer for the account whose key decrypts {@code data} (AES/CBC, IV the key's first
 * 16 characters) to its id and token; as a licence server SVIP is always expired and /checkorder
 * always refuses; /preorder issues an order id for the product id. Anything else: a non-zero code.
 */
public final class AccountServer {
    private static final class Account {
        final String id;
        final String token;
        final String key;
        final long created = System.currentTimeMillis() / 1000;

        Account(String id, String token, String key) {
            this.id = id;
            this.token = token;
            this.key = key;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accountsByUnionId = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/kaleid/", this::handle);
        server.start();
    }

    public static AccountServer start(int port) throws IOException {
        return new AccountServer(port);
    }

    /** The value for the manifest's kale_server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AccountServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("account server stand-in at " + s.url() + "/kaleid");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().substring("/kaleid".length());
        JSONObject answer;
        try {
            answer = answer(path, body);
        } catch (Exception e) {
            answer = refusal(400, "bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, String body) throws Exception {
        if (path.equals("/login")) {
            return login(form(body));
        }
        JSONObject request = new JSONObject(body);
        JSONObject data = new JSONObject();
        Account account = request.has("data") ? accountOf(request.getString("data"), data) : null;
        if (account == null) {
            return refusal(401, "not logged in");
        }
        switch (path) {
            case "/check":
            case "/checksvip":
                return new JSONObject().put("code", 0).put("nick", "user" + account.id).put("avatar", "")
                        .put("svip", new JSONObject().put("expire", account.created).put("expired", true)
                                .put("sub", false));
            case "/preorder":
                return new JSONObject().put("code", 0).put("order", data.getString("pid") + "-" + UUID.randomUUID());
            case "/checkorder":
                return refusal(402, "order not paid");
            default:
                return refusal(404, "unknown path " + path);
        }
    }

    private JSONObject login(Map<String, String> form) throws Exception {
        String unionId = form.get("hwid");
        if (unionId == null || unionId.isEmpty() || !"3".equals(form.get("t"))) {
            return refusal(400, "no sign-in");
        }
        Account account = accountsByUnionId.computeIfAbsent(unionId, u ->
                new Account(String.valueOf(100000 + accountsByUnionId.size()), UUID.randomUUID().toString(), hex(16)));
        return new JSONObject().put("code", 0).put("data", account.token).put("id", account.id)
                .put("key", account.key);
    }

    /** Finds the account whose key decrypts the data to its own id and token; fills {@code out}. */
    private Account accountOf(String data, JSONObject out) {
        for (Account account : accountsByUnionId.values()) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        new SecretKeySpec(account.key.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(account.key.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
                JSONObject json = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)),
                        StandardCharsets.UTF_8));
                if (account.id.equals(json.optString("id")) && account.token.equals(json.optString("token"))) {
                    for (java.util.Iterator<String> names = json.keys(); names.hasNext(); ) {
                        String name = names.next();
                        out.put(name, json.get(name));
                    }
                    return account;
                }
            } catch (Exception wrongKey) {
                // not this account's key
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static JSONObject refusal(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
