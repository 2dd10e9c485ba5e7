package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft server, which is not rebuilt here: it loads a plug-in from its
 * plugin.yml, keeps online players, installed plug-ins and services, and runs typed commands.
 * It serves as its own services manager and plugin manager.
 */
public final class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Object> plugins = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();

    public Server() {
        Bukkit.server = this;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /** The online player of that name, case ignored, else null. */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Server getServicesManager() {
        return this;
    }

    public Server getPluginManager() {
        return this;
    }

    public <T> T load(Class<T> service) {
        return service.cast(services.get(service));
    }

    public Object getPlugin(String name) {
        return plugins.get(name);
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Installs a plug-in under its name as the provider of a service. */
    public <T> void install(String name, Class<T> service, T provider) {
        plugins.put(name, provider);
        services.put(service, provider);
    }

    public Player join(String name, boolean op, boolean playedBefore) {
        Player player = new Player(name, op, playedBefore);
        players.put(name.toLowerCase(), player);
        return player;
    }

    /** Loads a plug-in jar (or classes folder) in a class loader of its own and enables it. */
    @SuppressWarnings("unchecked")
    public void loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, String>>) description.get("commands"))
          .forEach((name, command) -> commands.put(name, new Command(command.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    /** Runs a command line that a player typed, without its slash, split on spaces as Bukkit does. */
    public void dispatch(Player player, String line) {
        String[] words = line.split(" ");
        String label = words[0].toLowerCase();
        commands.get(label).execute(player, label, Arrays.copyOfRange(words, 1, words.length));
    }

    /** The suggestions for the last argument of a typed line; a trailing space starts an empty one. */
    public List<String> tabComplete(Player player, String line) {
        String[] words = line.split(" ", -1);
        String label = words[0].toLowerCase();
        return commands.get(label).tabComplete(player, label, Arrays.copyOfRange(words, 1, words.length));
    }
}
