// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldedit.world;

/** A world as WorldEdit sees it. */
public interface World {
}
