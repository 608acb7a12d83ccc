// Stand-in for the Paper server API (a real server supplies it): only the members torremex calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean hasPlayedBefore();
    /** This player while online, else null. */
    Player getPlayer();
}
