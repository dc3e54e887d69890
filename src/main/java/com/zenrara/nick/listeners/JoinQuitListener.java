/*
 * Keeps a player's nickname across sessions. On join it records the player's real identity,
 * reapplies any stored nickname and announces the join under that nickname. On quit it announces
 * the departure under the nickname. Both handlers run at LOWEST priority, so handlers at higher
 * priorities run after them and can still replace these messages.
 */
package com.zenrara.nick.listeners;

import com.zenrara.nick.NickData;
import com.zenrara.nick.NickManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class JoinQuitListener implements Listener {

    private final NickManager nickManager;

    public JoinQuitListener(final NickManager nickManager) {
        this.nickManager = nickManager;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(final PlayerJoinEvent event) {
        final Player player = event.getPlayer();

        // Capture the real identity before any other plugin touches the player
        nickManager.captureOriginalIfAbsent(player);

        // The real identity is captured before this lookup, so it is recorded even for players
        // without a nickname. Those players return here and keep the default join message.
        final NickData nickData = nickManager.getNickData(player.getUniqueId());
        if (nickData == null) {
            return;
        }

        // Re-apply the stored nickname to the joining player
        nickManager.applyNick(player, nickData);

        // Override the join message with the nickname
        event.setJoinMessage(ChatColor.YELLOW + nickData.getNickname() + " joined the game");
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(final PlayerQuitEvent event) {
        final Player player = event.getPlayer();
        final NickData nickData = nickManager.getNickData(player.getUniqueId());
        // Players without nick data keep the server's default quit message.
        if (nickData == null) {
            return;
        }

        event.setQuitMessage(ChatColor.YELLOW + nickData.getNickname() + " left the game");
    }
}
