// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.Map;

/** A named area with owners, members and flags; its id is kept lowercased. */
public abstract class ProtectedRegion {
    private final String id;
    private DefaultDomain owners = new DefaultDomain();
    private DefaultDomain members = new DefaultDomain();
    private final Map<Flag<?>, Object> flags = new HashMap<>();
    private int priority;

    /**
     * This stub only lowercases the id; WorldGuard also rejects an id with characters outside its
     * allowed set by throwing IllegalArgumentException.
     */
    protected ProtectedRegion(String id) { this.id = id.toLowerCase(); }

    public String getId() { return id; }
    public DefaultDomain getOwners() { return owners; }
    public void setOwners(DefaultDomain owners) { this.owners = owners; }
    public DefaultDomain getMembers() { return members; }
    public void setMembers(DefaultDomain members) { this.members = members; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }

    public abstract BlockVector3 getMinimumPoint();
    public abstract BlockVector3 getMaximumPoint();
    public abstract boolean contains(BlockVector3 point);

    /**
     * A null value here is stored as a null entry; WorldGuard instead removes the flag when the
     * value is null.
     */
    public <V> void setFlag(Flag<V> flag, V value) { flags.put(flag, value); }
    public Map<Flag<?>, Object> getFlags() { return flags; }

    public void setFlags(Map<Flag<?>, Object> flags) {
        this.flags.clear();
        this.flags.putAll(flags);
    }
}
