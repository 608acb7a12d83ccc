// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldguard.protection.flags;

/** The flags torremex sets; they are stored on regions, not enforced (that is the game's part). */
public final class Flags {
    public static final StateFlag PASSTHROUGH = new StateFlag();
    public static final StateFlag LAVA_FLOW = new StateFlag();
    public static final StateFlag WATER_FLOW = new StateFlag();
    public static final StateFlag TNT = new StateFlag();

    private Flags() {}
}
