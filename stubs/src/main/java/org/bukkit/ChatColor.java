package org.bukkit;

/** Stand-in for Bukkit's ChatColor: each colour prints as Minecraft's § code. */
public enum ChatColor {
    AQUA('b'), GRAY('7'), GREEN('a'), LIGHT_PURPLE('d'), RED('c'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
