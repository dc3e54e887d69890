package org.bukkit.event.player;

/** Stand-in for the Paper server API: a player typed a command; the server runs the message it ends with. */
public final class PlayerCommandPreprocessEvent {

    private String message;

    /**
     * Carries no player, unlike Bukkit's.
     */
    public PlayerCommandPreprocessEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
