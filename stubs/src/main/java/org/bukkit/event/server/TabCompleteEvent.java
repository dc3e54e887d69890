package org.bukkit.event.server;

import java.util.List;

/** Stand-in for the Paper server API: the completions offered for what a sender is typing. */
public final class TabCompleteEvent {

    private List<String> completions;

    /**
     * Lacks Bukkit's sender and buffer.
     */
    public TabCompleteEvent(List<String> completions) {
        this.completions = completions;
    }

    public List<String> getCompletions() {
        return completions;
    }

    public void setCompletions(List<String> completions) {
        this.completions = completions;
    }
}
