// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit.scheduler;

/** A task handed to the scheduler. */
public interface BukkitTask {
}
