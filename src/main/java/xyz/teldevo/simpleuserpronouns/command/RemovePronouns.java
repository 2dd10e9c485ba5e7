/*
 * Handles the remove-pronoun command, which strips a player's pronoun tag. onCommand checks the
 * target name, that the player is online and has played, and the sender's rights, replying in chat
 * and stopping at the first failure. It then passes removePronoun to the LuckPerms user manager,
 * which clears every suffix and display-name node on the user. Tab completion only suggests online
 * player names for the first argument.
 */
package xyz.teldevo.simpleuserpronouns.command;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.NodeType;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import xyz.teldevo.simpleuserpronouns.SimpleUserPronouns;

import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.LIGHT_PURPLE;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.RESET;

public class RemovePronouns implements CommandExecutor, TabExecutor {
    private final SimpleUserPronouns plugin;
    private final LuckPerms luckPerms;

    public RemovePronouns(SimpleUserPronouns plugin, LuckPerms luckPerms) {
        this.plugin = plugin;
        this.luckPerms = luckPerms;
    }

    /**
     * Clears every suffix and display-name node, including any not set by the add command, and
     * confirms to the sender from inside the LuckPerms callback.
     */
    public static void removePronoun(User user, CommandSender sender){
        user.data().clear(NodeType.SUFFIX::matches);
        user.data().clear(NodeType.DISPLAY_NAME::matches);

        sender.sendMessage(RED + "The pronoun tag has been removed from " + user.getUsername() + RESET);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        try {
            // A missing name makes this read throw, landing in the outer catch; arguments past the
            // first are ignored.
            String playerName = args[0];

            if (args[0].isEmpty()) {
                sender.sendMessage(GRAY + "Please specify a player!");
                return true;
            }

            Player setplayer;
            try {
                // Bukkit looks the name up among online players, so an offline player yields null
                // and the message below.
                setplayer = plugin.getServer().getPlayer(playerName);
            } catch (Exception t) {
                sender.sendMessage(GRAY + "Please specify a player!");
                return true;
            }

            if (setplayer == null) {
                sender.sendMessage(GRAY + "Please specify a player!");
                return true;
            }

            // Only online players reach this, so it turns away those the server has not recorded
            // as having played.
            if (!setplayer.hasPlayedBefore()) {
                sender.sendMessage(GRAY + playerName + " has never joined the server!");
                return true;
            }

            // Players who are not operators may only target themselves.
            if (sender instanceof Player player && (setplayer.getUniqueId() != player.getUniqueId()) && !player.isOp()) {
                sender.sendMessage(RED + "You can only set your own pronouns or be an operator!");
                return true;
            }

            try {
                // modifyUser returns a future, so failures inside removePronoun do not reach
                // this catch.
                luckPerms.getUserManager()
                  .modifyUser(setplayer.getUniqueId(), user -> removePronoun(user, sender));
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
        // Only the first argument gets suggestions: online names starting with the typed text,
        // ignoring case.
        if (args.length == 1) {
            // player name -- autocomplete
            return Bukkit.getOnlinePlayers().stream()
              .map(Player::getName)
              .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
              .collect(Collectors.toList());
        }

        // An empty list shows no suggestions, where null would let Bukkit suggest player names.
        return new ArrayList<>();
    }
}
