/*
 * Shows an action-bar label when a player moves into a different chunk and the region at the new
 * spot differs from the last one shown to them. A null region id from WGUtil is treated as
 * "Wilderness". For a named region, the first owner's name is looked up through WorldGuard in the
 * player's world. The per-player lastRegion map suppresses repeated labels.
 */
package torremex.listeners;

import torremex.worldguard.WGUtil;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class ClaimListener implements Listener {

    /**
     * Maps a player UUID to the last label key used, including the "Wilderness" marker. It is only
     * written by onMove.
     */
    private final Map<UUID, String> lastRegion = new HashMap<>();

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Without a destination there is nothing to compare.
        if (event.getTo() == null) return;

        Player player = event.getPlayer();

        // Because only chunk coordinates are compared, moves inside one chunk are ignored. A
        // boundary crossed within a chunk is noticed only after the next chunk change.
        Chunk from = event.getFrom().getChunk();
        Chunk to = event.getTo().getChunk();

        // Only check if the player has actually moved to a new chunk
        if (from.getX() == to.getX() && from.getZ() == to.getZ()) return;

        // Get current region at player's new location
        String currentRegion = WGUtil.getRegionAt(event.getTo());
        if (currentRegion == null) currentRegion = "Wilderness";

        String last = lastRegion.get(player.getUniqueId());
        // On a player's first move, last is null, so the label is always shown.
        if (currentRegion.equals(last)) return;

        // Display region info in ActionBar
        if (currentRegion.equals("Wilderness")) {
            // Neutral display for wilderness
            player.sendActionBar(Component.text("Wilderness", NamedTextColor.GRAY));
        } else {
            // Fetch region to get owner(s)
            World wgWorld = BukkitAdapter.adapt(player.getWorld());
            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(wgWorld);

            // With no region manager nothing is shown, yet the region is still cached below, so it
            // is not retried until the region changes.
            if (regions != null) {
                ProtectedRegion region = regions.getRegion(currentRegion);
                String ownerName = "Unknown";
                if (region != null) {
                    // Takes the first owner UUID in the set's iteration order. No owners, or a
                    // null name, falls back to "Unknown", because Optional.map turns a null result
                    // into an empty Optional.
                    ownerName = region.getOwners().getUniqueIds().stream()
                            .findFirst()
                            .map(uuid -> player.getServer().getOfflinePlayer(uuid).getName())
                            .orElse("Unknown");
                }

                player.sendActionBar(
                        Component.text()
                                .append(Component.text(currentRegion, NamedTextColor.YELLOW, TextDecoration.BOLD))
                                .append(Component.text(" by ", NamedTextColor.GREEN))
                                .append(Component.text(ownerName, NamedTextColor.YELLOW))
                );
            }
        }

        // Cache the last seen region
        lastRegion.put(player.getUniqueId(), currentRegion);
    }
}
