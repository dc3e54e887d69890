package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Paper server API: static access to the one running {@link Server}. */
public final class Bukkit {

    /** Set by the {@link Server} when it starts. */
    static Server server;

    private Bukkit() {}

    public static PlayerProfile createProfileExact(UUID uuid, String name) {
        // Drops the UUID; Paper's profile keeps it.
        return new PlayerProfile(name);
    }

    public static Player getPlayer(UUID uuid) {
        return server.getPlayer(uuid);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
