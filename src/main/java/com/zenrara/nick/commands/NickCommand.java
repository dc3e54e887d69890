package com.zenrara.nick.commands;

import com.zenrara.nick.MojangAPI;
import com.zenrara.nick.NickData;
import com.zenrara.nick.NickManager;
import com.zenrara.nick.ZenraRaPlugin;

import java.io.IOException;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /nick <name>} - changes the caller's in-game identity.
 *
 * The Mojang profile lookup happens off the main thread; everything that actually touches
 * the player happens back on it.
 */
public final class NickCommand implements CommandExecutor {

    private final ZenraRaPlugin plugin;
    private final NickManager nickManager;
    private final MojangAPI mojangAPI;

    public NickCommand(ZenraRaPlugin plugin, NickManager nickManager, MojangAPI mojangAPI) {
        this.plugin = plugin;
        this.nickManager = nickManager;
        this.mojangAPI = mojangAPI;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(ChatColor.RED + "Usage: /nick <name>");
            return true;
        }

        String targetName = args[0];
        // A light sanity check so an obviously-bad name never costs a Mojang API round-trip.
        if (!targetName.matches("[A-Za-z0-9_]{1,16}")) {
            player.sendMessage(ChatColor.RED + "That is not a valid Minecraft username.");
            return true;
        }

        // Remember the real profile before the first nick so /unnick can restore it, and the
        // name currently shown (nick or real name) for the leave message.
        nickManager.captureOriginalIfAbsent(player);
        // Read now, on the main thread, so the leave message uses the name shown when the command
        // was typed.
        String previousDisplayName = nickManager.getEffectiveName(player);

        player.sendMessage(ChatColor.GRAY + "Looking up '" + targetName + "'...");

        // fetchProfile does network I/O; running it here keeps the main thread from stalling while
        // Mojang answers.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Optional<MojangAPI.SkinProfile> result;
            try {
                result = mojangAPI.fetchProfile(targetName);
            } catch (IOException e) {
                // Even error messages are sent from the main thread.
                Bukkit.getScheduler().runTask(plugin, () -> player.sendMessage(
                        ChatColor.RED + "Could not reach Mojang's servers, please try again later."));
                return;
            }

            if (result.isEmpty()) {
                // An empty result means "no such account", not "the API is down".
                Bukkit.getScheduler().runTask(plugin, () -> player.sendMessage(
                        ChatColor.RED + "No Minecraft account named '" + targetName + "' was found."));
                return;
            }

            MojangAPI.SkinProfile skinProfile = result.get();
            // The nick uses the name from the fetched profile, not targetName as typed.
            NickData data = new NickData(skinProfile.getExactName(),
                    skinProfile.getTextureValue(), skinProfile.getTextureSignature());

            // Everything past this point touches the player, so hand back to the main thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The player may have quit during the lookup; nothing is then applied, saved or
                // broadcast.
                if (!player.isOnline()) {
                    return;
                }

                NickManager.ApplyResult applyResult = nickManager.applyNick(player, data);
                nickManager.setNickData(player.getUniqueId(), data);
                // Saved right away, so the nick is on disk before the server next shuts down.
                plugin.getNickManager().save();

                // Fake leave/join messages so the change looks like a relog.
                Bukkit.broadcastMessage(ChatColor.YELLOW + previousDisplayName + " left the game");
                Bukkit.broadcastMessage(ChatColor.YELLOW + data.getNickname() + " joined the game");

                player.sendMessage(ChatColor.GREEN + "You are now nicked as " + ChatColor.GOLD + data.getNickname() + ChatColor.GREEN + ".");
                player.sendMessage(diagnosticLine(applyResult));
            });
        });

        return true;
    }

    /**
     * Tells the player which of the outcomes described by applyResult happened to the skin
     * part of the nick.
     */
    private String diagnosticLine(NickManager.ApplyResult result) {
        // Checks run in order (no texture, then unsigned, then apply failure) and only the first
        // match is reported.
        if (!result.hasTexture()) {
            return ChatColor.GRAY + "(That account has no skin on file, so only the name was changed.)";
        }
        if (!result.signed()) {
            return ChatColor.RED + "(Skin texture arrived unsigned and will be ignored by your client.)";
        }
        if (!result.applySucceeded()) {
            return ChatColor.RED + "(Skin change failed - check the server console for a ZenraRa warning.)";
        }
        return ChatColor.GRAY + "(Skin applied - the server now knows you as '" + result.readBackName() + "'.)";
    }
}
