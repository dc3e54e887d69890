package org.bukkit;

/**
 * Stand-in for the Paper server API: the chat colours the plug-in uses, each written as its
 * {@code §} colour code.
 */
public enum ChatColor {
    /**
     * Only five of Bukkit's colours.
     */
    GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
