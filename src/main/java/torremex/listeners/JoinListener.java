/*
 * Delivers at most one stored message to a joining player and removes it from the plugin's
 * pending-message map, so it appears only once.
 */
package torremex.listeners;

import torremex.Torremex;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        String msg = Torremex.getInstance().getPendingMessages().remove(uuid);
        if (msg != null) event.getPlayer().sendMessage(msg);
    }
}
