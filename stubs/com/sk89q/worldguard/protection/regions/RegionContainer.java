// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.LinkedHashMap;
import java.util.Map;

/** The region managers, one a world. */
public class RegionContainer {
    private final Map<World, RegionManager> managers = new LinkedHashMap<>();

    public RegionManager get(World world) { return managers.computeIfAbsent(world, w -> new RegionManager()); }
}
