// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The regions of one world, keyed by their lowercased id, so ids are looked up ignoring case. */
public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public Map<String, ProtectedRegion> getRegions() { return Collections.unmodifiableMap(regions); }
    public boolean hasRegion(String id) { return regions.containsKey(id.toLowerCase()); }
    public ProtectedRegion getRegion(String id) { return regions.get(id.toLowerCase()); }
    /** Replaces a region of the same id. */
    public void addRegion(ProtectedRegion region) { regions.put(region.getId(), region); }

    /** The removed region, or none. */
    public Set<ProtectedRegion> removeRegion(String id) {
        ProtectedRegion removed = regions.remove(id.toLowerCase());
        return removed == null ? Set.of() : Set.of(removed);
    }

    /** Exactly the regions containing the point. */
    public ApplicableRegionSet getApplicableRegions(BlockVector3 point) {
        return matching(region -> region.contains(point));
    }

    /** Exactly the regions whose boxes share a block with the given region's box. */
    public ApplicableRegionSet getApplicableRegions(ProtectedRegion area) {
        BlockVector3 min = area.getMinimumPoint();
        BlockVector3 max = area.getMaximumPoint();
        return matching(region -> region.getMinimumPoint().x() <= max.x() && region.getMaximumPoint().x() >= min.x()
                && region.getMinimumPoint().y() <= max.y() && region.getMaximumPoint().y() >= min.y()
                && region.getMinimumPoint().z() <= max.z() && region.getMaximumPoint().z() >= min.z());
    }

    private ApplicableRegionSet matching(Predicate<ProtectedRegion> test) {
        Set<ProtectedRegion> found = regions.values().stream().filter(test)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        return () -> found;
    }
}
