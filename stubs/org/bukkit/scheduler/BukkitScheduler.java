// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task once, delay ticks (20 a second) from now. */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
