// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    PluginCommand getPluginCommand(String name);
    /** A name the server never saw gives a player whose getName() is null. */
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    /** The online player with that UUID, or null. */
    Player getPlayer(UUID id);
    Collection<? extends Player> getOnlinePlayers();
}
