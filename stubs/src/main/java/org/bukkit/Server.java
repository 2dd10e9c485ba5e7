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
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for the Minecraft server, and its own services and plugin manager. */
public final class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    /** Plug-ins by name and services by class. */
    private final Map<Object, Object> installed = new HashMap<>();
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
        return service.cast(installed.get(service));
    }

    public Object getPlugin(String name) {
        return installed.get(name);
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Installs a plug-in under its name as the provider of a service. */
    public <T> void install(String name, Class<T> service, T provider) {
        installed.put(name, provider);
        installed.put(service, provider);
    }

    public void join(String name, boolean op, boolean playedBefore) {
        players.put(name.toLowerCase(), new Player(name, op, playedBefore));
    }

    /** Loads a plug-in jar or folder by its plugin.yml, in a class loader of its own, and enables it. */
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

    /** Runs a typed command line (without the slash), split on spaces as Bukkit does. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        String label = words[0].toLowerCase();
        commands.get(label).execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completes the last argument of a typed line; a trailing space starts an empty one. */
    public List<String> tabComplete(Player player, String line) {
        String[] words = line.split(" ", -1);
        String label = words[0].toLowerCase();
        return commands.get(label).tabComplete(player, label, Arrays.copyOfRange(words, 1, words.length));
    }
}
