package com.zenrara.nick;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Looks accounts up in Mojang's public API: the exact name and UUID for a name, then that
 * account's skin textures with their signature. Blocking - call it off the main thread.
 */
public final class MojangAPI {

    private static final int TIMEOUT_MILLIS = 5000;

    private final String profilesUrl;
    private final String sessionUrl;

    public MojangAPI() {
        // One setting points both look-ups at another server, such as a stand-in on this machine.
        String baseUrl = System.getProperty("zenrara.mojang-url");
        // With the property set, both look-ups go to that one base URL; their paths differ, so one
        // server can answer both.
        this.profilesUrl = baseUrl != null ? baseUrl : "https://api.mojang.com";
        this.sessionUrl = baseUrl != null ? baseUrl : "https://sessionserver.mojang.com";
    }

    /**
     * The account named {@code name} (any case), or empty if no account has that name.
     *
     * @throws IOException if Mojang could not be reached or answered with an error
     */
    public Optional<SkinProfile> fetchProfile(String name) throws IOException {
        // A 204 or 404 here means no account has the name, so the answer is empty rather than an
        // error.
        JsonObject account = get(profilesUrl + "/users/profiles/minecraft/" + name);
        if (account == null) {
            return Optional.empty();
        }
        // The session look-up is keyed by this id, not by the name.
        String id = account.get("id").getAsString();
        // unsigned=false asks for the signature as well; a skin without one is ignored by the
        // client.
        JsonObject session = get(sessionUrl + "/session/minecraft/profile/" + id + "?unsigned=false");
        if (session == null) {
            // The name was found, so a missing session profile is an error, not "no such account".
            throw new IOException("Mojang has no session profile for account " + id);
        }

        // Both stay null when no textures property comes back, which gives a profile with no skin.
        String textureValue = null;
        String textureSignature = null;
        if (session.has("properties")) {
            for (JsonElement element : session.getAsJsonArray("properties")) {
                JsonObject property = element.getAsJsonObject();
                // Only the textures property is kept; if several came, the last one would win.
                if ("textures".equals(property.get("name").getAsString())) {
                    textureValue = property.has("value") ? property.get("value").getAsString() : null;
                    textureSignature = property.has("signature") ? property.get("signature").getAsString() : null;
                }
            }
        }
        // The name is taken from Mojang's answer for its exact case, so "notch" gives "Notch".
        return Optional.of(new SkinProfile(account.get("name").getAsString(), textureValue, textureSignature));
    }

    /** GETs a JSON object; null when Mojang answers 204 or 404, which mean "no such account". */
    private static JsonObject get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        // Without timeouts a server that never answers would block this thread for good; now it
        // fails with an IOException after 5 s.
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NO_CONTENT || status == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            // Any other status is reported as an IOException, like a failed connection.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Mojang answered " + status + " for " + url);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } finally {
            // Runs on every path, error statuses and parse failures included.
            connection.disconnect();
        }
    }

    /**
     * An account's exact name and skin. The texture value and signature come from one fetch;
     * both are null for an account with no skin.
     */
    public static final class SkinProfile {

        private final String exactName;
        private final String textureValue;
        private final String textureSignature;

        public SkinProfile(String exactName, String textureValue, String textureSignature) {
            this.exactName = exactName;
            this.textureValue = textureValue;
            this.textureSignature = textureSignature;
        }

        public String getExactName() {
            return exactName;
        }

        public String getTextureValue() {
            return textureValue;
        }

        public String getTextureSignature() {
            return textureSignature;
        }
    }
}
