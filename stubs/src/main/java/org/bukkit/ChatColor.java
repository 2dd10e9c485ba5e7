package org.bukkit;

/** Stand-in for Bukkit's ChatColor: each colour prints as Minecraft's § code. */
public enum ChatColor {
    AQUA, GRAY, GREEN, LIGHT_PURPLE, RED, RESET;

    @Override
    public String toString() {
        return "§" + "b7adcr".charAt(ordinal());
    }
}
