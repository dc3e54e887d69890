package org.bukkit.command;

/** Stand-in for the Paper server API: a command that plugin.yml declares, run by its executor. */
public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Called by the server when a sender types this command. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // With no executor set this throws; Bukkit falls back to the plug-in.
        return executor.onCommand(sender, this, label, args);
    }
}
