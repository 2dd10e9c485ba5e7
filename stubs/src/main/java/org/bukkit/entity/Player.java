package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's Player: an online player, whose messages are printed as "[name] message". */
public class Player implements CommandSender {
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final boolean op;
    private final boolean playedBefore;

    public Player(String name, boolean op, boolean playedBefore) {
        this.name = name;
        this.op = op;
        this.playedBefore = playedBefore;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /**
     * Prints to the console, unlike Bukkit, which sends the message to the player.
     */
    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }
}
