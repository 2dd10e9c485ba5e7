package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;

/** Stand-in for Bukkit's JavaPlugin: a plug-in's main class, which the stand-in Server enables. */
public abstract class JavaPlugin {
    public abstract void onEnable();

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Command getCommand(String name) {
        return getServer().getPluginCommand(name);
    }
}
