package org.bukkit.command;

import java.util.List;

/** Stand-in for Bukkit's TabExecutor: an executor that also completes the last argument. */
public interface TabExecutor extends CommandExecutor {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
