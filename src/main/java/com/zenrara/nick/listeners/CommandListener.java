/*
 * Swaps between nicknames and real names where players type commands. Nicknames typed as command
 * arguments are replaced with real names before the command runs. Real names offered as
 * tab-completion suggestions are replaced with nicknames. Both handlers only read from the shared
 * NickManager, and each writes back to its event only when something changed.
 */
package com.zenrara.nick.listeners;

import com.zenrara.nick.NickData;
import com.zenrara.nick.NickManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.TabCompleteEvent;

public final class CommandListener implements Listener {

    private final NickManager nickManager;

    public CommandListener(final NickManager nickManager) {
        this.nickManager = nickManager;
    }

    @EventHandler
    public void onCommandPreprocess(final PlayerCommandPreprocessEvent event) {
        // Replace nicknames with real names in any command arguments
        final String[] parts = event.getMessage().split(" ", -1);
        // The split above uses a limit of -1, which keeps trailing empty tokens, so a message
        // ending in a space keeps that space when it is joined again.
        boolean modified = false;

        // Start at index 1 to skip the command itself
        for (int i = 1; i < parts.length; i++) {
            // Each whole space-separated token is looked up; a null result leaves that token
            // unchanged.
            final Player nickedPlayer = nickManager.getPlayerByNickname(parts[i]);
            if (nickedPlayer != null) {
                parts[i] = nickedPlayer.getName();
                modified = true;
            }
        }

        // When no token matched, the original message is left untouched.
        if (modified) {
            event.setMessage(String.join(" ", parts));
        }
    }

    @EventHandler
    public void onTabComplete(final TabCompleteEvent event) {
        final List<String> completions = new ArrayList<>(event.getCompletions());
        boolean modified = false;

        for (final Player online : Bukkit.getOnlinePlayers()) {
            final NickData nickData = nickManager.getNickData(online.getUniqueId());
            // remove returns true only when the real name was among the suggestions, so a nickname
            // is only added to replace a name that was present. The nickname is appended to the
            // end of the list rather than put where the real name was.
            if (nickData != null && completions.remove(online.getName())) {
                completions.add(nickData.getNickname());
                modified = true;
            }
        }

        if (modified) {
            event.setCompletions(completions);
        }
    }
}
