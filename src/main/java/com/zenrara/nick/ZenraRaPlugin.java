package com.zenrara.nick;

import com.zenrara.nick.commands.NickCommand;
import com.zenrara.nick.commands.UnnickCommand;
import com.zenrara.nick.listeners.ChatListener;
import com.zenrara.nick.listeners.CommandListener;
import com.zenrara.nick.listeners.JoinQuitListener;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point. Holds the shared instances (NickManager, MojangAPI) that the commands and
 * listeners need.
 */
public final class ZenraRaPlugin extends JavaPlugin {

    private NickManager nickManager;
    private MojangAPI mojangAPI;

    @Override
    public void onEnable() {
        mojangAPI = new MojangAPI();
        nickManager = new NickManager(this);
        // Loaded before the commands and listeners are registered, so they see persisted nicks
        // from the first event on.
        nickManager.load();

        // NickApplier's static methods have no access to getLogger() directly, so this is
        // wired up once here rather than threading a logger through every call site.
        NickApplier.setLogger(getLogger());

        getCommand("nick").setExecutor(new NickCommand(this, nickManager, mojangAPI));
        getCommand("unnick").setExecutor(new UnnickCommand(this, nickManager));

        getServer().getPluginManager().registerEvents(new JoinQuitListener(nickManager), this);
        getServer().getPluginManager().registerEvents(new ChatListener(nickManager), this);
        getServer().getPluginManager().registerEvents(new CommandListener(nickManager), this);
    }

    @Override
    public void onDisable() {
        // nickManager is still null if onEnable stopped before creating it.
        if (nickManager != null) {
            nickManager.save();
        }
    }

    public NickManager getNickManager() {
        return nickManager;
    }
}
