package org.bukkit.event;

/** Stand-in for the Paper server API: handlers run in this order, LOWEST first. */
public enum EventPriority {
    /**
     * Bukkit also has LOW, HIGH, HIGHEST and MONITOR.
     */
    LOWEST, NORMAL
}
