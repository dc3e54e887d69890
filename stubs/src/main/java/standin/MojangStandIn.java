/*
 * Serves two JSON look-ups over HTTP on the loopback address, using accounts read as
 * whitespace-split lines of a bundled resource: one by name, and one by id that can add a textures
 * property, signed when the query asks for it; an unmatched name or id gets a 404 with no body.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for Mojang's profile API, on loopback: the name look-up and the session profile
 * look-up for the accounts in mojang-accounts.txt, textures signed with an RSA key made at start.
 */
public final class MojangStandIn {

    private MojangStandIn() {}

    /** Takes the port to listen on. */
    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Mojang stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts serving; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException, GeneralSecurityException {
        List<String[]> accounts;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MojangStandIn.class.getResourceAsStream("/mojang-accounts.txt"), StandardCharsets.UTF_8))) {
            accounts = reader.lines().filter(line -> !line.isBlank() && !line.startsWith("#"))
                    .map(line -> line.trim().split("\\s+")).toList();
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The key is made anew at each start, so these signatures never verify against Mojang's
        // public key, as signatures from the real session server do.
        PrivateKey key = generator.generateKeyPair().getPrivate();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/users/profiles/minecraft/", exchange -> {
            String[] account = find(accounts, 0, lastSegment(exchange));
            reply(exchange, account == null ? null : profile(account));
        });
        server.createContext("/session/minecraft/profile/", exchange -> {
            String[] account = find(accounts, 1, lastSegment(exchange));
            if (account == null) {
                reply(exchange, null);
                return;
            }
            JsonObject body = profile(account);
            JsonArray properties = new JsonArray();
            if (!account[2].equals("none")) {
                properties.add(textures(account, key, "unsigned=false".equals(exchange.getRequestURI().getQuery())));
            }
            body.add("properties", properties);
            reply(exchange, body);
        });
        server.start();
        return server;
    }

    /** The account whose field (0 the name, 1 the id) is {@code wanted}, ignoring case. */
    private static String[] find(List<String[]> accounts, int field, String wanted) {
        return accounts.stream().filter(account -> account[field].equalsIgnoreCase(wanted)).findFirst().orElse(null);
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JsonObject profile(String[] account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", account[1]);
        profile.addProperty("name", account[0]);
        return profile;
    }

    /** The textures property: base64 of the JSON a client reads, and its signature when asked for. */
    private static JsonObject textures(String[] account, PrivateKey key, boolean signed) throws IOException {
        // Unlike the textures value the real session server sends, this JSON has no timestamp
        // field.
        String content = String.format("{\"profileId\":\"%s\",\"profileName\":\"%s\",\"textures\":{\"SKIN\":{\"url\":\"%s\"}}}",
                account[1], account[0], account[2]);
        String value = Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));

        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        property.addProperty("value", value);
        if (signed) {
            try {
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initSign(key);
                signature.update(value.getBytes(StandardCharsets.US_ASCII));
                property.addProperty("signature", Base64.getEncoder().encodeToString(signature.sign()));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return property;
    }

    /** 200 with the body, or 404 where there is none. */
    private static void reply(HttpExchange exchange, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
