/*
 * Manages chunk-sized land claims as WorldGuard cuboid regions in the player's current world. A
 * claim starts as the player's chunk at full world height. It can grow by bounding-box merges with
 * edge-adjacent unclaimed chunks, and it can be looked up by location, owner or name. Each
 * operation first resolves the world's region manager and gives up with false, null or an empty
 * list when there is none.
 */
package torremex.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class WGUtil {

    /**
     * Returns null when the region container holds no manager for the world; every caller treats
     * that as failure.
     */
    private static RegionManager getRegionManager(Player player) {
        World wgWorld = BukkitAdapter.adapt(player.getWorld());
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        return container.get(wgWorld);
    }

    private static RegionManager getRegionManager(Location location) {
        World wgWorld = BukkitAdapter.adapt(location.getWorld());
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        return container.get(wgWorld);
    }

    /**
     * Inclusive interval test, because region bounds are inclusive block coordinates; for example,
     * a spanning x 0..15 and b spanning 16..31 gives 15 >= 16 false, so adjacent chunks do not
     * count as overlapping.
     */
    private static boolean overlapsX(BlockVector3 aMin, BlockVector3 aMax, BlockVector3 bMin, BlockVector3 bMax) {
        return aMin.x() <= bMax.x() && aMax.x() >= bMin.x();
    }

    private static boolean overlapsZ(BlockVector3 aMin, BlockVector3 aMax, BlockVector3 bMin, BlockVector3 bMax) {
        return aMin.z() <= bMax.z() && aMax.z() >= bMin.z();
    }

    public static boolean createChunkClaim(Player player, String regionName) {
        RegionManager regions = getRegionManager(player);
        if (regions == null) return false;

        // The name check runs before the chunk check, so a duplicate name is reported even on an
        // already claimed chunk.
        if (regions.hasRegion(regionName)) {
            player.sendMessage("§cA claim with that name already exists.");
            return false;
        }

        if (isChunkClaimed(player.getLocation())) {
            player.sendMessage("§cThis chunk is already claimed.");
            return false;
        }

        int chunkX = player.getLocation().getChunk().getX();
        int chunkZ = player.getLocation().getChunk().getZ();
        // Shifting the chunk index left by 4 multiplies it by 16 and also works for negatives; for
        // example, chunk -2 gives minX -32 and maxX -17.
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        int maxX = minX + 15;
        int maxZ = minZ + 15;

        // The box runs from the world's minimum height to its maximum height, so claims are whole
        // vertical columns.
        BlockVector3 min = BlockVector3.at(minX, player.getWorld().getMinHeight(), minZ);
        BlockVector3 max = BlockVector3.at(maxX, player.getWorld().getMaxHeight(), maxZ);

        ProtectedCuboidRegion region = new ProtectedCuboidRegion(regionName, min, max);
        region.getOwners().addPlayer(player.getUniqueId());

        // New claims start with these four flags denied; expandChunk carries over whatever flags
        // the region holds at that time.
        region.setFlag(Flags.PASSTHROUGH, StateFlag.State.DENY);
        region.setFlag(Flags.LAVA_FLOW, StateFlag.State.DENY);
        region.setFlag(Flags.WATER_FLOW, StateFlag.State.DENY);
        region.setFlag(Flags.TNT, StateFlag.State.DENY);

        regions.addRegion(region);
        return true;
    }

    public static boolean isChunkClaimed(Location loc) {
        RegionManager regions = getRegionManager(loc);
        if (regions == null) return false;

        // Any region sharing a block with the chunk, from the world's bottom to its top, claims it.
        int minX = loc.getChunk().getX() << 4;
        int minZ = loc.getChunk().getZ() << 4;
        // The "chunk" region is only a query shape and is never added to the manager.
        ApplicableRegionSet applicable = regions.getApplicableRegions(new ProtectedCuboidRegion("chunk",
                BlockVector3.at(minX, loc.getWorld().getMinHeight(), minZ),
                BlockVector3.at(minX + 15, loc.getWorld().getMaxHeight(), minZ + 15)));
        return !applicable.getRegions().isEmpty();
    }

    public static String getRegionAt(Location loc) {
        RegionManager regions = getRegionManager(loc);
        if (regions == null) return null;

        // Only the block the location sits in is queried.
        ApplicableRegionSet applicable = regions.getApplicableRegions(
                BlockVector3.at(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
        // Returns the first non-global id in the set's iteration order, so when regions overlap
        // only one of them is reported.
        for (ProtectedRegion region : applicable) {
            if (!region.getId().equalsIgnoreCase("__global__")) {
                return region.getId();
            }
        }
        return null;
    }

    /**
     * Grows an existing claim to cover the player's current chunk; unlike createChunkClaim, it
     * fails silently with false.
     */
    public static boolean expandChunk(Player player, String regionName) {
        RegionManager regions = getRegionManager(player);
        if (regions == null) return false;

        ProtectedRegion oldRegion = regions.getRegion(regionName);
        if (oldRegion == null) return false;

        // The target chunk must intersect no region at all, including the claim being expanded.
        if (isChunkClaimed(player.getLocation())) return false;

        int chunkX = player.getLocation().getChunk().getX();
        int chunkZ = player.getLocation().getChunk().getZ();
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        int maxX = minX + 15;
        int maxZ = minZ + 15;

        BlockVector3 newChunkMin = BlockVector3.at(minX, player.getWorld().getMinHeight(), minZ);
        BlockVector3 newChunkMax = BlockVector3.at(maxX, player.getWorld().getMaxHeight(), maxZ);

        BlockVector3 oldMin = oldRegion.getMinimumPoint();
        BlockVector3 oldMax = oldRegion.getMaximumPoint();

        // The new chunk must share an edge with the existing region on one of its four sides
        boolean touchingWest  = newChunkMax.x() + 1 == oldMin.x() && overlapsZ(newChunkMin, newChunkMax, oldMin, oldMax);
        boolean touchingEast  = newChunkMin.x() - 1 == oldMax.x() && overlapsZ(newChunkMin, newChunkMax, oldMin, oldMax);
        boolean touchingNorth = newChunkMax.z() + 1 == oldMin.z() && overlapsX(newChunkMin, newChunkMax, oldMin, oldMax);
        boolean touchingSouth = newChunkMin.z() - 1 == oldMax.z() && overlapsX(newChunkMin, newChunkMax, oldMin, oldMax);

        // Example: the old region spans x 0..15 and z 0..15, and the new chunk spans x -16..-1 and
        // z 0..15; -1 + 1 equals 0 and the z ranges overlap, so touchingWest holds.
        if (!(touchingWest || touchingEast || touchingNorth || touchingSouth)) return false;

        // The merged region is the bounding box of the old region and the chunk, with its height
        // reset to the full world range.
        BlockVector3 finalMin = BlockVector3.at(Math.min(oldMin.x(), newChunkMin.x()), player.getWorld().getMinHeight(), Math.min(oldMin.z(), newChunkMin.z()));
        BlockVector3 finalMax = BlockVector3.at(Math.max(oldMax.x(), newChunkMax.x()), player.getWorld().getMaxHeight(), Math.max(oldMax.z(), newChunkMax.z()));

        ProtectedCuboidRegion newRegion = new ProtectedCuboidRegion(regionName, finalMin, finalMax);
        // The box may take in corner chunks beside the new one; none of them may hold another region.
        for (ProtectedRegion other : regions.getApplicableRegions(newRegion)) {
            // Compared by reference against the instance fetched earlier, because that old region
            // naturally overlaps the new box.
            if (other != oldRegion) return false;
        }
        // Owners, members, flags and priority are copied before the swap so that the grown claim
        // keeps them.
        newRegion.setOwners(oldRegion.getOwners());
        newRegion.setMembers(oldRegion.getMembers());
        newRegion.setFlags(oldRegion.getFlags());
        newRegion.setPriority(oldRegion.getPriority());

        // Removing before adding replaces the region under the same id.
        regions.removeRegion(regionName);
        regions.addRegion(newRegion);

        return true;
    }

    public static boolean isOwnerOfRegion(Player player, String regionName) {
        RegionManager regions = getRegionManager(player);
        if (regions == null) return false;
        ProtectedRegion region = regions.getRegion(regionName);
        if (region == null) return false;
        return region.getOwners().contains(player.getUniqueId());
    }

    /**
     * Takes a WorldEdit world directly and does nothing if there is no manager for it.
     */
    public static void deleteRegion(World world, String regionName) {
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        RegionManager regions = container.get(world);
        if (regions != null) regions.removeRegion(regionName);
    }

    /**
     * Looks only in the player's current world and returns an empty list, never null, when nothing
     * matches.
     */
    public static List<String> getRegionsOwnedBy(Player player) {
        List<String> result = new ArrayList<>();
        RegionManager regions = getRegionManager(player);
        if (regions == null) return result;
        UUID uuid = player.getUniqueId();
        for (ProtectedRegion region : regions.getRegions().values()) {
            if (region.getOwners().contains(uuid)) {
                result.add(region.getId());
            }
        }
        return result;
    }
}
