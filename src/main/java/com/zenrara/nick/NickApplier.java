package com.zenrara.nick;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Applies identity changes to a live player using Paper's {@code PlayerProfile} API.
 *
 * This is the single place where "what a player looks like to the server and other
 * clients" gets changed.
 *
 * A profile built here carries three things together:
 *   - the profile NAME
 *   - the profile UUID      (the real player's uuid)
 *   - the TEXTURES property (the skin data and its signature)
 */
public final class NickApplier {

    /**
     * Static so the helper methods can log without an instance; setLogger replaces it once at
     * enable.
     */
    private static Logger logger = Logger.getLogger("ZenraRa");

    private NickApplier() {}

    /** Replaces the default logger with the plugin's logger. */
    public static void setLogger(Logger pluginLogger) {
        logger = pluginLogger;
    }

    /** Returns the player's current profile, e.g. so it can be restored later by /unnick. */
    public static PlayerProfile getCurrentProfile(Player player) {
        return player.getPlayerProfile();
    }

    /**
     * Applies a profile to the player in a single {@code setPlayerProfile} call. Returns
     * {@code true} on success, {@code false} if the profile was null or the call threw -
     * the exception is logged, never propagated.
     */
    public static boolean applyProfile(Player player, PlayerProfile profile) {
        if (profile == null) {
            logger.warning("Cannot apply profile to " + player.getName() + ": profile was null.");
            return false;
        }
        try {
            player.setPlayerProfile(profile);
            return true;
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, "Failed to apply profile to " + player.getName(), e);
            return false;
        }
    }

    /**
     * Builds a profile with the given name, uuid and textures set together.
     *
     * The signature covers the texture value, so both must come from the same fetch.
     */
    public static PlayerProfile buildProfile(UUID uuid, String name, String textureValue, String textureSignature) {
        // createProfileExact keeps the given uuid and name, so the profile stays tied to the real
        // player's uuid while holding the nick name.
        PlayerProfile profile = Bukkit.createProfileExact(uuid, name);
        // With a null texture value no textures property is set, leaving only name and uuid.
        // removeNick relies on this for its bare fallback profile.
        if (textureValue != null) {
            // An unsigned texture is still set, but a warning is logged.
            if (textureSignature == null) {
                logger.warning("Skin texture for '" + name + "' has no signature; the client will ignore it.");
            }
            // A null signature is passed through unchanged, so the unsigned texture is still
            // attached.
            profile.setProperty(new ProfileProperty("textures", textureValue, textureSignature));
        }
        return profile;
    }

    /** Reads back the name a profile currently holds. */
    public static String getName(PlayerProfile profile) {
        // Tolerates null so callers can pass a profile read back from the player without checking
        // it first.
        return profile == null ? null : profile.getName();
    }
}
