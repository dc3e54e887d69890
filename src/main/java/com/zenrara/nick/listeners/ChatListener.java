package com.zenrara.nick.listeners;

import com.zenrara.nick.NickManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class ChatListener implements Listener {

    private final NickManager nickManager;

    public ChatListener(final NickManager nickManager) {
        this.nickManager = nickManager;
    }

    /**
     * The name goes into the format as plain text, so a later change to the display name cannot
     * alter who the line shows.
     */
    @EventHandler
    public void onChat(final AsyncPlayerChatEvent event) {
        // The format's first argument is the display name, which anything may change; the sender is
        // shown by the nick when nicked, else by the real name.
        event.setFormat(event.getFormat().replace("%1$s", nickManager.getEffectiveName(event.getPlayer())));
    }
}
