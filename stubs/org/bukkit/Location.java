// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    /** The chunk holding this block: 16 blocks a chunk, so the block coordinate >> 4. */
    public Chunk getChunk() {
        int chunkX = getBlockX() >> 4;
        int chunkZ = getBlockZ() >> 4;
        return new Chunk() {
            public int getX() { return chunkX; }
            public int getZ() { return chunkZ; }
        };
    }
}
