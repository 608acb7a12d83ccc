package torremex.commands;

import com.sk89q.worldedit.world.World;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * A pending invitation from a region owner to a target player, keyed by UUIDs, the region id and
 * its world.
 */
public class TrustRequest {

    public final UUID owner;
    public final UUID target;
    public final String region;
    /** The world the claim is in. */
    public final World world;

    public enum Result {
        ACCEPTED,
        DENIED,
        EXPIRED
    }

    public TrustRequest(UUID owner, UUID target, String region, World world) {
        this.owner = owner;
        this.target = target;
        this.region = region;
        this.world = world;
    }

    /**
     * Nothing is sent or kept when the owner is offline. Only the EXPIRED message names the
     * region.
     */
    public void notifyOwner(Result result) {
        Player ownerPlayer = Bukkit.getPlayer(owner);
        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(target);

        if (ownerPlayer == null) return;

        switch (result) {
            case ACCEPTED -> ownerPlayer.sendMessage("§a" + targetPlayer.getName() + " accepted the trust request.");
            case DENIED   -> ownerPlayer.sendMessage("§c" + targetPlayer.getName() + " denied the trust request.");
            case EXPIRED  -> ownerPlayer.sendMessage("§c" + targetPlayer.getName() + "'s trust request for§e " + region + " §cexpired.");
        }
    }
}
