/*
 * Clears pending state when a player quits. Each trust request naming them as owner or target is
 * dropped with its cooldown entry. The other party is told now, or on their next join through the
 * plugin's pending-message map. The quitting player's pending delete confirmations are also
 * discarded.
 */
package torremex.listeners;

import torremex.Torremex;
import torremex.commands.ClaimCommand;
import torremex.commands.ConfirmRequest;
import torremex.commands.TrustRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitListener implements Listener {

    private final ClaimCommand claimCommand;

    public QuitListener(ClaimCommand claimCommand) {
        this.claimCommand = claimCommand;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID left = event.getPlayer().getUniqueId();

        Map<UUID, TrustRequest> pendingTrust = claimCommand.getPendingTrust();

        Iterator<Map.Entry<UUID, TrustRequest>> it = pendingTrust.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, TrustRequest> entry = it.next();
            TrustRequest request = entry.getValue();

            boolean involved = request.owner.equals(left) || request.target.equals(left);
            if (!involved) continue;

            // Removing through the iterator keeps the loop valid while entries are deleted from
            // the map.
            it.remove();

            UUID other = request.owner.equals(left) ? request.target : request.owner;
            Player online = Bukkit.getPlayer(other);
            String msg = "§cTrust request expired because a player left.";

            // The cooldown key is the lowercased region id, a colon, then the target UUID; region
            // "Farm" gives "farm:" followed by the UUID.
            String cooldownKey = request.region.toLowerCase() + ":" + request.target;
            claimCommand.getTrustCooldowns().remove(cooldownKey);

            if (online != null) {
                online.sendMessage(msg);
            } else {
                // Putting into the map replaces any message already queued for that UUID, so only
                // the latest one is delivered.
                Torremex.getInstance().getPendingMessages().put(other, msg);
            }
        }

        Map<UUID, List<ConfirmRequest>> pendingDelete = claimCommand.getPendingRequests();
        // The notice is sent only when the player actually had confirmations pending.
        if (pendingDelete.remove(left) != null) {
            event.getPlayer().sendMessage("§cYour pending delete confirmations expired.");
        }
    }
}
