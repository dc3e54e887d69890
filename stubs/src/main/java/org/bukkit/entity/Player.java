package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Paper server API: a player on the {@link Server}. {@link #getName()} stays the
 * name the player logged in with, whatever profile or display name they are given.
 */
public final class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private PlayerProfile profile;
    private String displayName;
    private String playerListName;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // Derived from the name, so that a saved nick finds its player again after a restart.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.profile = new PlayerProfile(name);
        this.displayName = name;
        this.playerListName = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    /** Gives the player the identity that other clients see, and prints what it carries. */
    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
        ProfileProperty textures = profile.getProperty("textures");
        String skin = textures == null ? "no textures"
                : textures.signature() == null ? "unsigned textures" : "signed textures";
        server.print("[profile " + name + "] " + profile.getName() + ", " + skin);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String playerListName) {
        this.playerListName = playerListName;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }
}
