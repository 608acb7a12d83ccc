// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** An online player; an Adventure Audience, as on Paper, so Components and action bars reach it. */
public interface Player extends OfflinePlayer, CommandSender, Audience {
    Server getServer();
    World getWorld();
    Location getLocation();
}
