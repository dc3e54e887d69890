package org.bukkit.command;

/** Stand-in for the Paper server API: who typed a command, a player or the console. */
public interface CommandSender {

    void sendMessage(String message);
}
