// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    /** Each @EventHandler method of the listener is called with the events of its parameter's type. */
    void registerEvents(Listener listener, Plugin plugin);
}
