package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Paper server: a console server that loads the plug-in that plugin.yml names,
 * and lets typed lines join, quit, chat, type commands and ask for tab completion. It prints
 * what players are told, broadcasts, profile changes and the plug-in's log, colour codes left out.
 */
public final class Server {

    private final File pluginsFolder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        // Overwrites any earlier server; Bukkit's own setServer refuses to set one twice.
        Bukkit.server = this;
    }

    /** Reads lines from standard input until {@code stop} or its end; see the README for what they do. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        server.enable();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.equals("stop"); line = input.readLine()) {
            server.handle(line);
        }
        server.disable();
    }

    /** Creates the main class that plugin.yml names, with its data folder, logger and commands, and enables it. */
    public void enable() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = Class.forName((String) description.get("main"), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        commands.clear();
        ((Map<?, ?>) description.get("commands")).keySet().forEach(name -> commands.put(name.toString(), new PluginCommand()));
        // Every record of the plug-in's logger is printed with the rest of the output.
        Logger logger = new Logger(plugin.getClass().getName(), null) {
            @Override
            public void log(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
            }
        };
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")), logger, commands);
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Acts out one typed line, then runs the tasks that its asynchronous work hands back. */
    public void handle(String line) throws InterruptedException {
        String[] words = line.split(" ", 3);
        int colon = line.indexOf(": ");
        Player speaker = colon > 0 ? players.get(line.substring(0, colon)) : null;
        if (line.startsWith("/")) {
            dispatch(message -> print("[to console] " + message), "CONSOLE", line);
        } else if (words.length == 2 && words[0].equals("join")) {
            join(words[1]);
        } else if (words.length == 2 && words[0].equals("quit") && players.containsKey(words[1])) {
            quit(players.get(words[1]));
        } else if (words.length == 3 && words[0].equals("tab") && players.containsKey(words[1])) {
            tabComplete(words[2]);
        } else if (speaker != null && line.startsWith("/", colon + 2)) {
            String message = pluginManager.callEvent(new PlayerCommandPreprocessEvent(line.substring(colon + 2))).getMessage();
            dispatch(speaker, speaker.getName(), message);
        } else if (speaker != null) {
            // Fired on the calling thread here; Paper fires it off the main thread.
            AsyncPlayerChatEvent event = pluginManager.callEvent(new AsyncPlayerChatEvent(speaker, line.substring(colon + 2)));
            print(String.format(event.getFormat(), speaker.getDisplayName(), event.getMessage()));
        } else {
            print("Not understood: " + line);
        }
        // Pending tasks run here after each line, not on server ticks as in Paper.
        scheduler.runPendingTasks();
    }

    public Player join(String name) {
        Player player = new Player(this, name);
        players.put(name, player);
        print(pluginManager.callEvent(new PlayerJoinEvent(player, name + " joined the game")).getJoinMessage());
        return player;
    }

    public void quit(Player player) {
        print(pluginManager.callEvent(new PlayerQuitEvent(player, player.getName() + " left the game")).getQuitMessage());
        players.remove(player.getName());
    }

    /** A command that plugin.yml declares goes to its executor; any other is only logged. */
    private void dispatch(CommandSender sender, String senderName, String message) {
        String[] words = message.substring(1).split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            print(senderName + " issued server command: " + message);
            return;
        }
        // A false from the executor is ignored here; Bukkit would then send the usage from
        // plugin.yml.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Offers the online players whose names start with the last word typed. */
    private void tabComplete(String buffer) {
        String lastWord = buffer.substring(buffer.lastIndexOf(' ') + 1).toLowerCase(Locale.ROOT);
        List<String> names = players.keySet().stream()
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(lastWord)).toList();
        print("[tab] " + String.join(", ", pluginManager.callEvent(new TabCompleteEvent(names)).getCompletions()));
    }

    /** Prints a line of output, colour codes left out. */
    public void print(String text) {
        out.println(text.replaceAll("\u00a7.", ""));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public void broadcastMessage(String message) {
        print("[broadcast] " + message);
    }
}
