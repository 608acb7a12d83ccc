// Stand-in for WorldEdit/WorldGuard (a real server has the plug-ins): only the members torremex calls.
package com.sk89q.worldguard.protection.flags;

/** A flag that allows or denies. */
public class StateFlag extends Flag<StateFlag.State> {
    public enum State { ALLOW, DENY }
}
