/*
 * Handles the add-pronoun command, which attaches one of six fixed bracketed pronoun tags to a
 * player's name. onCommand checks the arguments, the target and the sender's rights in order,
 * stopping at the first failure with a chat message. It then hands the change to the LuckPerms
 * user manager, whose callback addPronoun swaps the user's suffix and display-name nodes for the
 * chosen tag. Tab completion offers online player names, then the same six tags; that list is
 * written out in both onCommand and onTabComplete, so the two copies must stay in step.
 */
package xyz.teldevo.simpleuserpronouns.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.DisplayNameNode;
import net.luckperms.api.node.types.SuffixNode;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import xyz.teldevo.simpleuserpronouns.SimpleUserPronouns;

import static org.bukkit.ChatColor.AQUA;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.LIGHT_PURPLE;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.RESET;

public class AddPronouns implements CommandExecutor, TabExecutor {
    private final SimpleUserPronouns plugin;
    private final LuckPerms luckPerms;

    public AddPronouns(SimpleUserPronouns plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
    }

    /**
     * Runs inside modifyUser. Every existing suffix and display-name node is cleared first so the
     * user keeps a single pronoun tag.
     */
    public static void addPronoun(User user, String suffix, CommandSender sender, String playerName) {
        user.data().clear(NodeType.SUFFIX::matches);
        user.data().clear(NodeType.DISPLAY_NAME::matches);

        // Read after the clear, so only suffixes still visible to the user (such as group ones)
        // remain, keyed by priority.
        Map<Integer, String> inheritedSuffixes = user.getCachedData().getMetaData(QueryOptions.nonContextual()).getSuffixes();

        // Picks a priority 10 above the highest one present, or 10 when there is none; suffixes at
        // 5 and 20 give 30, so the new tag outranks each of them.
        int priority = inheritedSuffixes.keySet().stream().mapToInt(i -> i + 10).max().orElse(10);

        // The leading space keeps the tag apart from the name in chat.
        Node suffixNode = SuffixNode.builder(" " + suffix, priority).build();
        // Built from the name as typed in the command, not the player's stored name: "alex" with
        // "[Any]" gives "alex [Any]".
        Node displayNameNode = DisplayNameNode.builder(playerName + " " + suffix).build();

        user.data().add(suffixNode);
        user.data().add(displayNameNode);

        sender.sendMessage(AQUA + user.getUsername() + " now has the pronoun " + RESET + suffix);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        try {
            // With fewer than two arguments these reads throw, and the outer catch answers
            // "Invalid arguments found!".
            String playerName = args[0];
            String suffix = args[1];

            // Fires only when the name is empty and the pronoun blank at the same time.
            if (args[0].isEmpty() && args[1].isBlank()) {
                sender.sendMessage(GRAY + "Please specify a player!");
                return true;
            }

            Player setplayer;
            try {
                // Bukkit resolves the name against players who are online, so an offline target
                // comes back null.
                setplayer = plugin.getServer().getPlayer(playerName);
            } catch (Exception t) {
                sender.sendMessage(GRAY + "Please specify a player!");
                return true;
            }

            if (setplayer == null) {
                sender.sendMessage(GRAY + "Please specify a player!");
                return true;
            }

            // Only reached for an online player, so this rejects those the server does not yet
            // record as having played.
            if (!setplayer.hasPlayedBefore()) {
                sender.sendMessage(GRAY + playerName + " has never joined the server!");
                return true;
            }

            // Fewer than two arguments never get here, so this in effect rejects extra arguments.
            if (args.length != 2) {
                sender.sendMessage(GRAY + "Please specify a player & a prefix!");
                return true;
            }

            // Players who are not operators may only target themselves.
            if (sender instanceof Player player && (setplayer.getUniqueId() != player.getUniqueId()) && !player.isOp()) {
                sender.sendMessage(RED + "You can only set your own pronouns or be an operator!");
                return true;
            }

            List<String> matchingPronouns = Arrays.asList(
              "[He/Him]",
              "[She/Her]",
              "[They/Them]",
              "[She/They]",
              "[He/They]",
              "[Any]"
            );

            // Matching is exact and case-sensitive: "[he/him]" or "He/Him" is refused.
            if (!matchingPronouns.contains(suffix)) {
                sender.sendMessage(GREEN + "Please specify a valid pronoun!");
                return true;
            }

            // modifyUser returns a future, so failures inside addPronoun do not reach this
            // catch.
            try {
                // LuckPerms loads the user, runs the callback on it, then saves the result.
                luckPerms.getUserManager()
                  .modifyUser(setplayer.getUniqueId(), user -> addPronoun(user, suffix, sender, playerName));
            } catch (Exception e) {
                sender.sendMessage(LIGHT_PURPLE + "Something went wrong!");
                return true;
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            sender.sendMessage(RED + "Invalid arguments found!");
            return true;
        }
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Suggests online names that start with what has been typed, ignoring case.
        if (args.length == 1) {
            // player name -- autocomplete
            return Bukkit.getOnlinePlayers().stream()
              .map(Player::getName)
              .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
              .collect(Collectors.toList());
        } else if (args.length == 2) {
            // possible pronouns
            return Arrays.asList("[He/Him]",
                "[She/Her]",
                "[They/Them]",
                "[She/They]",
                "[He/They]",
                "[Any]");
        }

        // An empty list offers nothing for a third or later argument, instead of Bukkit's default
        // player-name suggestions.
        return new ArrayList<>();
    }
}
