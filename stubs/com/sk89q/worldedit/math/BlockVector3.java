// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldedit.math;

/** A block position. */
public record BlockVector3(int x, int y, int z) {
    public static BlockVector3 at(int x, int y, int z) { return new BlockVector3(x, y, z); }
}
