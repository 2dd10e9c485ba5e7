/*
 * Plugin entry point: on enable it looks up the LuckPerms service and wires the addpronouns and
 * removepronouns commands to executors that share this plugin and that LuckPerms handle.
 */
package xyz.teldevo.simpleuserpronouns;

import net.luckperms.api.LuckPerms;

import org.bukkit.plugin.java.JavaPlugin;

import xyz.teldevo.simpleuserpronouns.command.AddPronouns;
import xyz.teldevo.simpleuserpronouns.command.RemovePronouns;

public final class SimpleUserPronouns extends JavaPlugin {
    private LuckPerms luckPerms;

    @Override
    public void onEnable() {
        luckPerms = getServer().getServicesManager().load(LuckPerms.class);

        // Only addpronouns depends on this check; removepronouns is registered either way with the
        // same handle.
        if (getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            getCommand("addpronouns").setExecutor(new AddPronouns(this, luckPerms));
        }
        getCommand("removepronouns").setExecutor(new RemovePronouns(this, luckPerms));
    }
}
