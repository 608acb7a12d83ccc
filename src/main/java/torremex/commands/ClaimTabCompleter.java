/*
 * Supplies tab-completion suggestions for the claim command, and only to players. The count of
 * typed arguments picks the branch. The first argument completes subcommand names by prefix. The
 * second lists region ids from the player's current world, narrowed to what the player may do with
 * each. The third lists online player names for the region named in the second argument. Every
 * region lookup goes through WorldGuard's region container for the player's world, and a missing
 * manager or region gives an empty list.
 */
package torremex.commands;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ClaimTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-player senders get nothing, since every branch needs the player's world and UUID.
        if (!(sender instanceof Player player)) return Collections.emptyList();
        // Guards against this completer being attached to another command; the name check ignores
        // case.
        if (!command.getName().equalsIgnoreCase("claim")) return Collections.emptyList();

        List<String> suggestions = new ArrayList<>();

        // --- First argument: subcommands ---
        if (args.length == 1) {
            suggestions.add("accept");
            suggestions.add("cancel");
            suggestions.add("confirm");
            suggestions.add("create");
            suggestions.add("expand");
            suggestions.add("delete");
            suggestions.add("deny");
            suggestions.add("help");
            suggestions.add("leave");
            suggestions.add("list");
            suggestions.add("info");
            suggestions.add("trust");
            suggestions.add("untrust");

            // Prefix match on the lowercased input: "de" keeps "delete" and "deny", and "tr" keeps
            // "trust" but not "untrust".
            String partial = args[0].toLowerCase();
            return suggestions.stream()
                    .filter(s -> s.startsWith(partial))
                    .toList();
        }

        // --- Second argument: region completions ---
        if (args.length == 2) {
            World wgWorld = BukkitAdapter.adapt(player.getWorld());
            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(wgWorld);

            // No region manager for this world means there are no region ids to offer.
            if (regions == null) return Collections.emptyList();

            // Lowercased so that "/claim INFO" takes the same branch as "/claim info".
            String sub = args[0].toLowerCase();

            // --- /claim info → all regions in the player's world ---
            if (sub.equals("info")) {
                // Lists every region id in the world whatever the player's role, taken from the
                // keys of the region map and returned unfiltered by the typed text.
                return new ArrayList<>(regions.getRegions().keySet());
            }

            // --- /claim leave → only regions the player can actually leave ---
            if (sub.equals("leave")) {
                List<String> result = new ArrayList<>();
                UUID playerUUID = player.getUniqueId();

                for (ProtectedRegion region : regions.getRegions().values()) {
                    boolean isOwner = region.getOwners().contains(playerUUID);
                    boolean isMember = region.getMembers().contains(playerUUID);

                    // Regions where the player is neither owner nor member are skipped.
                    if (!isOwner && !isMember) continue;

                    // An owner cannot leave if they are the only owner
                    if (isOwner && region.getOwners().size() <= 1) continue;

                    // Example: owners {player} has size 1 and is skipped, while owners {player,
                    // friend} has size 2 and is listed. A plain member is always listed.
                    result.add(region.getId());
                }
                return result;
            }

            // --- /claim trust → regions the player owns ---
            if (sub.equals("trust")) {
                List<String> result = new ArrayList<>();
                UUID playerUUID = player.getUniqueId();

                for (ProtectedRegion region : regions.getRegions().values()) {
                    // Only owned regions qualify; membership alone does not.
                    if (!region.getOwners().contains(playerUUID)) continue;
                    result.add(region.getId());
                }
                return result; // list of regions eligible for trust
            }

            // --- /claim expand | delete → owner check ---
            if (sub.equals("expand") || sub.equals("delete")) {
                List<String> result = new ArrayList<>();

                for (ProtectedRegion region : regions.getRegions().values()) {
                    // Uses the same owner-only filter as trust, so a member cannot be offered
                    // regions to expand or delete.
                    if (!region.getOwners().contains(player.getUniqueId())) continue;
                    result.add(region.getId());
                }
                return result;
            }
        }

        // --- Third argument: player names for trust ---
        if (args.length == 3 && args[0].equalsIgnoreCase("trust")) {
            List<String> result = new ArrayList<>();

            World wgWorld = BukkitAdapter.adapt(player.getWorld());
            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(wgWorld);

            if (regions == null) return Collections.emptyList();

            // args[1] is looked up exactly as typed, and an unknown id yields no names.
            ProtectedRegion region = regions.getRegion(args[1]);
            if (region == null) return Collections.emptyList();

            Set<UUID> owners = region.getOwners().getUniqueIds();
            Set<UUID> members = region.getMembers().getUniqueIds();

            for (Player online : player.getServer().getOnlinePlayers()) {
                UUID u = online.getUniqueId();
                // Skips anyone already an owner or member, so only online players not yet in the
                // region are offered.
                if (owners.contains(u) || members.contains(u)) continue;
                result.add(online.getName());
            }

            return result;
        }

        // --- /claim untrust → regions the player owns ---
        if (args.length == 2 && args[0].equalsIgnoreCase("untrust")) {
            // Two-argument input reaches this point only when the earlier two-argument branch did
            // not return, which includes "untrust". It then lists owned regions, as trust does.
            List<String> result = new ArrayList<>();
            World wgWorld = BukkitAdapter.adapt(player.getWorld());
            RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(wgWorld);
            if (regions == null) return Collections.emptyList();

            UUID playerUUID = player.getUniqueId();

            for (ProtectedRegion region : regions.getRegions().values()) {
                if (!region.getOwners().contains(playerUUID)) continue;
                result.add(region.getId());
            }
            return result; // Only regions the player owns
        }

        // --- /claim untrust <region> → show current members ---
        if (args.length == 3 && args[0].equalsIgnoreCase("untrust")) {
            List<String> result = new ArrayList<>();
            World wgWorld = BukkitAdapter.adapt(player.getWorld());
            RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(wgWorld);
            if (regions == null) return Collections.emptyList();

            ProtectedRegion region = regions.getRegion(args[1]);
            if (region == null) return Collections.emptyList();

            Set<UUID> members = region.getMembers().getUniqueIds();

            for (Player online : player.getServer().getOnlinePlayers()) {
                UUID u = online.getUniqueId();
                // Only online members are offered; offline members, and owners who are not also
                // members, do not appear.
                if (!members.contains(u)) continue; // Only show current members
                result.add(online.getName());
            }
            return result;
        }
        // Any other argument count or subcommand gets no suggestions.
        return Collections.emptyList();
    }
}
