// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldguard.domains;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A set of players, by UUID, in the order they were added. */
public class DefaultDomain {
    private final Set<UUID> players = new LinkedHashSet<>();

    public void addPlayer(UUID id) { players.add(id); }
    public void removePlayer(UUID id) { players.remove(id); }
    public boolean contains(UUID id) { return players.contains(id); }
    public Set<UUID> getUniqueIds() { return Collections.unmodifiableSet(players); }
    public int size() { return players.size(); }
}
