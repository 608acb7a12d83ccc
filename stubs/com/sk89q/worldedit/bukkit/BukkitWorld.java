// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

/** WorldEdit's view of a server world; equal for the same server world. */
public record BukkitWorld(org.bukkit.World world) implements World {
}
