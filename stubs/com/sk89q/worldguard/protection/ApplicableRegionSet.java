// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Iterator;
import java.util.Set;

/** The regions that apply at a point. */
public interface ApplicableRegionSet extends Iterable<ProtectedRegion> {
    Set<ProtectedRegion> getRegions();

    @Override
    default Iterator<ProtectedRegion> iterator() { return getRegions().iterator(); }
}
