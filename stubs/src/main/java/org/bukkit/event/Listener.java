package org.bukkit.event;

/** Stand-in for the Paper server API: a holder of {@link EventHandler} methods. */
public interface Listener {
}
