package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's static access to the running server: the stand-in Server last made. */
public final class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
