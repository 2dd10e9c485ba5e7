package org.bukkit.command;

import java.util.List;

/** Stand-in for Bukkit's Command and PluginCommand: a command of plugin.yml and its executor. */
public class Command {
    private final String usage;
    private CommandExecutor executor;

    public Command(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the command; with no executor, or one that returns false, answers with the usage. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return executor instanceof TabExecutor tab ? tab.onTabComplete(sender, this, label, args) : List.of();
    }
}
