package com.zenrara.nick;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds all active nicks and is the one place that applies/removes them.
 */
public final class NickManager {

    private final ZenraRaPlugin plugin;
    private final File file;

    /** Active nicks, keyed by the real player's UUID. */
    private final Map<UUID, NickData> activeNicks = new HashMap<>();
    /** The identity each nicked player had before their first nick, so /unnick can restore it. */
    private final Map<UUID, PlayerProfile> originalProfiles = new HashMap<>();

    public NickManager(ZenraRaPlugin plugin) {
        this.plugin = plugin;
        // Nothing is read here; load() must be called before the table holds anything.
        this.file = new File(plugin.getDataFolder(), "nicks.yml");
    }

    // -------------------------------------------------------------------------
    // Read access
    // -------------------------------------------------------------------------

    public boolean isNicked(UUID uuid) {
        return activeNicks.containsKey(uuid);
    }

    public NickData getNickData(UUID uuid) {
        return activeNicks.get(uuid);
    }

    /**
     * The player's nick if they have one, otherwise their real name.
     */
    public String getEffectiveName(Player player) {
        NickData data = activeNicks.get(player.getUniqueId());
        return data != null ? data.getNickname() : player.getName();
    }

    /**
     * Finds a currently online, nicked player by their NICK (case-insensitive), or null if
     * no online player holds that nick.
     */
    public Player getPlayerByNickname(String nickname) {
        // Linear scan over all nicks. The first online match wins, and holders who are offline are
        // skipped rather than returned.
        for (Map.Entry<UUID, NickData> entry : activeNicks.entrySet()) {
            if (entry.getValue().getNickname().equalsIgnoreCase(nickname)) {
                Player online = Bukkit.getPlayer(entry.getKey());
                if (online != null && online.isOnline()) return online;
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // Apply / remove
    // -------------------------------------------------------------------------

    /** Remembers {@code player}'s real identity, once, before their first nick. */
    public void captureOriginalIfAbsent(Player player) {
        // computeIfAbsent keeps the first capture, so a second /nick while already nicked never
        // overwrites the real profile with a nick profile.
        originalProfiles.computeIfAbsent(player.getUniqueId(), uuid -> NickApplier.getCurrentProfile(player));
    }

    /**
     * What {@link #applyNick} observed, so the caller can report why a skin change did or
     * didn't show up.
     *
     * @param hasTexture    whether the nick data carried a texture value to apply
     * @param signed        whether that texture had a signature (unsigned = client rejects it)
     * @param applySucceeded whether the profile was applied without failing
     * @param readBackName  the name the player's profile holds right after applying
     */
    public record ApplyResult(boolean hasTexture, boolean signed, boolean applySucceeded, String readBackName) {}

    /**
     * Records {@code data} as the player's active nick and pushes it to the server's profile
     * system. Returns what was actually observed while doing it.
     */
    public ApplyResult applyNick(Player player, NickData data) {
        // The nick is recorded before the profile is applied, so it stays in the table even when
        // applyProfile returns false.
        activeNicks.put(player.getUniqueId(), data);

        PlayerProfile profile = NickApplier.buildProfile(
                player.getUniqueId(), data.getNickname(),
                data.getTextureValue(), data.getTextureSignature());
        boolean applySucceeded = NickApplier.applyProfile(player, profile);

        // The display and tab-list names are set separately from the profile.
        player.setDisplayName(data.getNickname());
        player.setPlayerListName(data.getNickname());

        // Read back after applying, so the result shows what the player holds now rather than what
        // was built.
        String readBackName = NickApplier.getName(NickApplier.getCurrentProfile(player));
        return new ApplyResult(
                data.getTextureValue() != null,
                data.getTextureSignature() != null,
                applySucceeded,
                readBackName);
    }

    /** Stores {@code data} as the player's active nick without applying a profile. */
    public void setNickData(UUID uuid, NickData data) {
        activeNicks.put(uuid, data);
    }

    /**
     * Restores {@code player}'s original identity and drops them from the nick table.
     * Does not broadcast quit/join messages - the command that calls this owns that.
     */
    public void removeNick(Player player) {
        // originalProfiles keeps its entry, so a later /nick reuses the same captured original.
        activeNicks.remove(player.getUniqueId());

        PlayerProfile original = originalProfiles.get(player.getUniqueId());
        if (original == null) {
            // No original was captured (e.g. nick was restored from disk after a restart). Fall back
            // to a bare profile carrying only the real name, without any skin texture.
            original = NickApplier.buildProfile(player.getUniqueId(), player.getName(), null, null);
        }

        // The result is ignored; display and list names are reset to the real name either way.
        NickApplier.applyProfile(player, original);
        player.setDisplayName(player.getName());
        player.setPlayerListName(player.getName());
    }

    // -------------------------------------------------------------------------
    // Persistence (YAML)
    // -------------------------------------------------------------------------

    public void load() {
        // Only nick data is persisted, and originalProfiles is never filled from disk, so after a
        // restart removeNick uses the bare fallback.
        activeNicks.clear();
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yaml.getConfigurationSection("nicks");
        if (root == null) {
            return;
        }
        for (String key : root.getKeys(false)) {
            try {
                // A malformed key makes UUID.fromString throw IllegalArgumentException, which the
                // catch below turns into a skipped entry.
                UUID uuid = UUID.fromString(key);
                ConfigurationSection section = root.getConfigurationSection(key);
                if (section == null) {
                    continue;
                }
                String nickname = section.getString("nickname");
                String textureValue = section.getString("texture-value");
                String textureSignature = section.getString("texture-signature");
                // Entries without a nickname are dropped; missing texture fields load as null.
                if (nickname != null) {
                    activeNicks.put(uuid, new NickData(nickname, textureValue, textureSignature));
                }
            } catch (IllegalArgumentException e) {
                // A hand-edited or corrupted nicks.yml shouldn't take the whole load() down
                // - skip just the bad entry.
                plugin.getLogger().warning("Skipping invalid UUID in nicks.yml: " + key);
            }
        }
    }

    public void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        // The file is rebuilt from the table on every save, so nicks removed in memory also
        // disappear from disk.
        ConfigurationSection root = yaml.createSection("nicks");
        for (Map.Entry<UUID, NickData> entry : activeNicks.entrySet()) {
            ConfigurationSection section = root.createSection(entry.getKey().toString());
            NickData data = entry.getValue();
            section.set("nickname", data.getNickname());
            section.set("texture-value", data.getTextureValue());
            section.set("texture-signature", data.getTextureSignature());
        }
        try {
            if (!plugin.getDataFolder().exists()) {
                plugin.getDataFolder().mkdirs();
            }
            // An IOException is only logged, so a failed save leaves the in-memory table as it
            // was.
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save nicks.yml", e);
        }
    }
}
