package torremex;

import torremex.commands.ClaimCommand;
import torremex.commands.ClaimTabCompleter;
import torremex.listeners.ClaimListener;
import torremex.listeners.JoinListener;
import torremex.listeners.QuitListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: wires /claim and the listeners, and keeps notices for offline players.
 */
public class Torremex extends JavaPlugin {

    private static Torremex instance;

    /**
     * Notices for offline players, keyed by UUID; the live map, so callers put and remove here.
     */
    private final Map<UUID, String> pendingMessages = new HashMap<>();

    public static Torremex getInstance() { return instance; }
    public Map<UUID, String> getPendingMessages() { return pendingMessages; }

    @Override
    public void onEnable() {
        instance = this;

        // One ClaimCommand, so QuitListener sees the same pending state the command keeps.
        ClaimCommand claimCommand = new ClaimCommand();
        PluginCommand command = getCommand("claim");
        command.setExecutor(claimCommand);
        command.setTabCompleter(new ClaimTabCompleter());

        PluginManager plugins = getServer().getPluginManager();
        plugins.registerEvents(new ClaimListener(), this);
        plugins.registerEvents(new JoinListener(), this);
        plugins.registerEvents(new QuitListener(claimCommand), this);
    }
}
