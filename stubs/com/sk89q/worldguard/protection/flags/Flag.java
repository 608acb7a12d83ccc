// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldguard.protection.flags;

/** A region setting holding values of type T. */
public abstract class Flag<T> {
}
