/*
 * Handles /unnick: it rejects console senders and players without an active nick, then restores
 * the real identity through NickManager.removeNick, saves nicks.yml and broadcasts fake leave and
 * join lines. The nick must be read before removeNick runs.
 */
package com.zenrara.nick.commands;

import com.zenrara.nick.NickManager;
import com.zenrara.nick.ZenraRaPlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /unnick} - restores the caller's original identity.
 */
public final class UnnickCommand implements CommandExecutor {

    private final ZenraRaPlugin plugin;
    private final NickManager nickManager;

    public UnnickCommand(ZenraRaPlugin plugin, NickManager nickManager) {
        this.plugin = plugin;
        this.nickManager = nickManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (!nickManager.isNicked(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You are not currently nicked.");
            return true;
        }

        // Read before removeNick drops the entry, because afterwards getEffectiveName falls back
        // to the real name and the leave line would show it.
        String nickedName = nickManager.getEffectiveName(player);

        nickManager.removeNick(player);
        // Saved at once so the next load() on enable does not bring the removed nick back from
        // nicks.yml.
        plugin.getNickManager().save();

        // Same as NickCommand: fake leave/join messages so the change looks like a relog.
        Bukkit.broadcastMessage(ChatColor.YELLOW + nickedName + " left the game");
        Bukkit.broadcastMessage(ChatColor.YELLOW + player.getName() + " joined the game");

        player.sendMessage(ChatColor.GREEN + "Your nick has been removed, welcome back " + ChatColor.GOLD + player.getName() + ChatColor.GREEN + ".");
        return true;
    }
}
