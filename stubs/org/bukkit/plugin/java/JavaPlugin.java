// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit.plugin.java;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** Base of a plug-in's main class, which the server creates from plugin.yml's main. */
public abstract class JavaPlugin implements Plugin {
    public Server getServer() { return Bukkit.getServer(); }

    /** A command this plug-in's plugin.yml declares. */
    public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }

    @Override
    public void onEnable() {}
}
