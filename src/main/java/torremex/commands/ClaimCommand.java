/*
 * Runs every /claim subcommand for players, dispatching on the first argument to branches that
 * create, expand, delete, list, inspect, trust and untrust WorldGuard claims in the player's
 * current world. Some actions take two steps: delete and leave are stored per player until that
 * player runs confirm or cancel, and trust is stored per target until that target runs accept or
 * deny. The maps below carry this state between separate command calls. Delayed tasks on the
 * Bukkit scheduler remove a pending delete after 600 ticks and a pending trust after 1200 ticks,
 * if it is still pending then.
 */
package torremex.commands;

import torremex.Torremex;
import torremex.worldguard.WGUtil;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * A single instance keeps all pending state, so the same executor object must handle every /claim
 * call for confirm, accept and the timers to find what earlier calls stored.
 */
public class ClaimCommand implements CommandExecutor {
    /**
     * Queued claim deletions per player, in the order they were requested; one /c confirm runs the
     * whole list.
     */
    private final Map<UUID, List<ConfirmRequest>> pendingRequests = new HashMap<>();
    /**
     * Keyed by the invited player's UUID, so each target has at most one open trust request at a
     * time.
     */
    private final Map<UUID, TrustRequest> pendingTrust = new HashMap<>();
    /**
     * Maps "lowercased claim name:target UUID" to an epoch-millisecond expiry time; it only blocks
     * repeated requests while that time is still in the future.
     */
    private final Map<String, Long> trustCooldowns = new HashMap<>();
    /**
     * Claim name each player has asked to leave; in this class it is cleared by /c confirm or /c
     * cancel, and no timer removes it.
     */
    Map<UUID, String> pendingLeave = new HashMap<>();

    /**
     * These getters return the maps themselves, so callers see and change the same live state this
     * executor uses.
     */
    public Map<UUID, TrustRequest> getPendingTrust() { return pendingTrust; }
    public Map<UUID, List<ConfirmRequest>> getPendingRequests() { return pendingRequests; }
    public Map<String, Long> getTrustCooldowns() { return trustCooldowns; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are turned away here, because every branch below needs a
        // player's UUID, world or location.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use /claim.");
            return true;
        }

        if (args.length < 1) {
            player.sendMessage("§cUsage: /claim <§7accept§c|§7cancel§c|§7confirm§c|§7create§c|§7delete§c|§7deny§c|§7help§c|§7expand§c|§7info§c|§7leave§c|§7list§c|§7trust§c|§7untrust§c>");
            return true;
        }

        // The subcommand is lowercased once, so the equals and equalsIgnoreCase checks below
        // behave the same; for example, "CONFIRM" matches confirm.
        String sub = args[0].toLowerCase();

        if (sub.equals("help")) {
            player.sendMessage("");
            player.sendMessage("§a§l                    CLAIM HELP");
            player.sendMessage("§a---------------------------------------------");
            player.sendMessage("§aaccept§7 - §rAccept a request to join a claim");
            player.sendMessage("§acancel§7 - §rCancel all pending confirm requests");
            player.sendMessage("§aconfirm§7 - §rConfirm actions like /c delete or /c leave");
            player.sendMessage("§acreate§7 - §rCreate new claims");
            player.sendMessage("§adelete§7 - §rDelete a claim");
            player.sendMessage("§adeny§7 - §rDeny a request to join a claim");
            player.sendMessage("§ahelp§7 - §rShow this message");
            player.sendMessage("§aexpand§7 - §rExpand a nearby claim by one chunk");
            player.sendMessage("§ainfo§7 - §rGet information of a claim");
            player.sendMessage("§aleave§7 - §rUntrust yourself in a claim");
            player.sendMessage("§alist§7 - §rShow a list of all claims");
            player.sendMessage("§atrust§7 - §rTrust somebody in your claim");
            player.sendMessage("§auntrust§7 - §rUntrust somebody in your claim");
            player.sendMessage("§a---------------------------------------------");
            player.sendMessage("");
            return true;
        }
        if (sub.equals("create")) {

            if (args.length < 2) {
                player.sendMessage("§cUsage: /claim create <name>");
                return true;
            }

            String regionName = args[1];

            // Only letters, digits and underscores are allowed, and there must be at least one, so
            // "my-home" or "home!" is rejected before WorldGuard is called.
            if (!regionName.matches("[a-zA-Z0-9_]+")) {
                player.sendMessage("§cInvalid claim name.");
                return true;
            }

            // A false result from the helper is reported as a single generic failure, without
            // saying why the claim could not be made.
            if (!WGUtil.createChunkClaim(player, regionName)) {
                player.sendMessage("§cCould not create claim here.");
                return true;
            }

            player.sendMessage("§aClaim created: §e" + regionName);
            return true;
        }
        if (sub.equals("expand")) {

            if (args.length < 2) {
                player.sendMessage("§cUsage: /claim expand <name>");
                return true;
            }

            String regionName = args[1];

            // Ownership is checked before the expand helper runs, so non-owners never reach the
            // chunk logic.
            if (!WGUtil.isOwnerOfRegion(player, regionName)) {
                player.sendMessage("§cYou are not the owner of this claim!");
                return true;
            }

            if (!WGUtil.expandChunk(player, regionName)) {
                player.sendMessage("§cCannot expand claim here (already claimed or not adjacent).");
                return true;
            }

            player.sendMessage("§aClaim §e" + regionName + " §aexpanded!");
            return true;
        }
        if (sub.equals("delete")) {
            if (args.length < 2) {
                player.sendMessage("§cUsage: /claim delete <name>");
                return true;
            }

            String regionName = args[1];

            // Only owners may queue a deletion, but the check happens at request time and is not
            // repeated when the deletion later runs.
            if (!WGUtil.isOwnerOfRegion(player, regionName)) {
                player.sendMessage("§cYou are not the owner of this claim!");
                return true;
            }

            // Deletion is deferred into a closure that runs only from /c confirm, with this player,
            // world and claim name captured now.
            World wgWorld = BukkitAdapter.adapt(player.getWorld());
            ConfirmRequest request = new ConfirmRequest(() -> {
                WGUtil.deleteRegion(wgWorld, regionName);
                player.sendMessage("§aClaim §e" + regionName + " §adeleted!");
            });

            // The UUID is kept in a local so the expiry task below can find this player's list
            // even after the Player object is stale.
            UUID uuid = player.getUniqueId();

            // computeIfAbsent makes the list on the first request; a second /c delete before
            // confirming appends, so one /c confirm then deletes both claims.
            pendingRequests
                    .computeIfAbsent(uuid, k -> new ArrayList<>())
                    .add(request);

            Component confirm = Component.text("[Confirm]").color(NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/c confirm")).hoverEvent(HoverEvent.showText(Component.text("Click to confirm", NamedTextColor.RED, TextDecoration.BOLD)));
            Component cancel = Component.text("[Cancel]").color(NamedTextColor.GREEN).clickEvent(ClickEvent.runCommand("/c cancel")).hoverEvent(HoverEvent.showText(Component.text("Click to cancel", NamedTextColor.GREEN, TextDecoration.BOLD)));
            Component requestmessage = Component.text(" ").append(Component.newline()).append(Component.text("        CLAIM CONFIRM", NamedTextColor.GREEN, TextDecoration.BOLD)).append(Component.newline()).append(Component.text("-----------------------------", NamedTextColor.GREEN)).append(Component.newline()).append(Component.text("Action: Delete Claim", NamedTextColor.GREEN)).append(Component.newline()).append(Component.text("Claim: ", NamedTextColor.GREEN).append(Component.text(regionName, NamedTextColor.YELLOW))).append(Component.newline()).append(confirm).append(Component.text(" ")).append(cancel).append(Component.newline()).append(Component.text("-----------------------------", NamedTextColor.GREEN)).append(Component.newline()).append(Component.text(" "));

            // The clickable buttons simply run /c confirm or /c cancel as the player, so clicking
            // and typing the command take the same path.
            player.sendMessage(requestmessage);

            // After 20 * 30 = 600 ticks this removes only this request, and only if it is still
            // queued; if confirm or cancel already cleared the player's list, get returns null and
            // nothing is sent.
            Bukkit.getScheduler().runTaskLater(Torremex.getInstance(), () -> {

                List<ConfirmRequest> list = pendingRequests.get(uuid);

                if (list != null && list.contains(request)) {

                    list.remove(request);

                    // An emptied list is dropped, so the map keeps no empty entries for players
                    // with nothing pending.
                    if (list.isEmpty()) {
                        pendingRequests.remove(uuid);
                    }

                    player.sendMessage("§cYour confirmation request expired.");

                }

            }, 20 * 30);

            return true;
        }
        if (sub.equalsIgnoreCase("confirm")) {
            UUID uuid = player.getUniqueId();

            // Both kinds of pending action are checked before anything is removed, so the "no
            // pending" reply is sent only when neither exists.
            boolean hasLeave = pendingLeave.containsKey(uuid);
            List<ConfirmRequest> requests = pendingRequests.get(uuid);
            boolean hasDelete = requests != null && !requests.isEmpty();

            if (!hasLeave && !hasDelete) {
                player.sendMessage("§cYou have no pending confirmations.");
                return true;
            }

            // The pending leave is removed even when the leave is refused below, so a refused
            // player must run /c leave again.
            String leaveClaim = pendingLeave.remove(uuid);
            if (leaveClaim != null) {
                // The claim is looked up in the world the player is in at confirm time, not the
                // world where /c leave was typed.
                World wgWorld = BukkitAdapter.adapt(player.getWorld());
                RegionManager regions = WorldGuard.getInstance()
                        .getPlatform()
                        .getRegionContainer()
                        .get(wgWorld);

                if (regions != null) {
                    ProtectedRegion region = regions.getRegion(leaveClaim);
                    // Checked again here, as another owner may have left since the request.
                    if (region != null && region.getOwners().contains(uuid) && region.getOwners().size() <= 1) {
                        player.sendMessage("§cYou cannot leave because you are the only owner.");
                    } else if (region != null) {
                        // The player is taken out of both owners and members, whichever role they
                        // held, and then told they left.
                        region.getOwners().removePlayer(uuid);
                        region.getMembers().removePlayer(uuid);
                        player.sendMessage("§aYou left the claim §e" + leaveClaim);
                    }
                }
            }

            // Deletions run in the order they were queued; each closure sends its own message and
            // uses the world captured at request time, then the whole list is dropped.
            if (requests != null && !requests.isEmpty()) {
                for (ConfirmRequest request : requests) {
                    request.execute();
                }
                pendingRequests.remove(uuid);
            }

            return true;
        }
        if (sub.equalsIgnoreCase("cancel")) {

            UUID uuid = player.getUniqueId();
            boolean hadSomething = false;

            // remove both takes the list out and tells whether there was one, in a single step.
            List<ConfirmRequest> requests = pendingRequests.remove(uuid);
            if (requests != null && !requests.isEmpty()) {
                hadSomething = true;
            }

            // Pending deletions and a pending leave are both cleared by one cancel; hadSomething
            // records whether either existed for the reply.
            if (pendingLeave.remove(uuid) != null) {
                hadSomething = true;
            }

            if (hadSomething) {
                player.sendMessage("§aAll pending confirmations cancelled.");
            } else {
                player.sendMessage("§cYou have no pending confirmations.");
            }

            return true;
        }
        if (sub.equalsIgnoreCase("list")) {

            World wgWorld = BukkitAdapter.adapt(player.getWorld());

            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(wgWorld);

            if (regions == null) {
                player.sendMessage("§cWorldGuard error.");
                return true;
            }

            // values() is a plain collection with no sort method, so it is copied into a list
            // before sorting.
            List<ProtectedRegion> allRegions = new ArrayList<>(regions.getRegions().values());

            // Claims are ordered by id using natural String order, which puts uppercase before
            // lowercase.
            allRegions.sort(Comparator.comparing(ProtectedRegion::getId));

            if (allRegions.isEmpty()) {
                player.sendMessage("§cThere are no claims.");
                return true;
            }

            player.sendMessage("");
            player.sendMessage("§a§l          CLAIM LIST");
            player.sendMessage("§a-----------------------------");

            int num = 1;

            for (ProtectedRegion region : allRegions) {

                // Only the first UUID from the owner set is shown. If the set is empty, or the
                // server has no name for that UUID (map returns null, which gives an empty
                // Optional), the entry shows "Unknown".
                String ownerName = region.getOwners()
                        .getUniqueIds()
                        .stream()
                        .findFirst()
                        .map(uuid -> player.getServer().getOfflinePlayer(uuid).getName())
                        .orElse("Unknown");

                player.sendMessage(
                        "§a" + num + ". §e§l" + region.getId() +
                                " §aby §e" + ownerName
                );

                num++;
            }

            player.sendMessage("§a-----------------------------");
            player.sendMessage("");

            return true;
        }
        if (sub.equals("info")) {

            String regionName;

            // With no name given, the claim the player stands in is used, and standing outside
            // every claim prints a "Wilderness" panel instead.
            if (args.length < 2) {

                regionName = WGUtil.getRegionAt(player.getLocation());

                if (regionName == null) {
                    player.sendMessage("");
                    player.sendMessage("§a§l          CLAIM INFO");
                    player.sendMessage("§a-----------------------------");
                    player.sendMessage("§7Wilderness");
                    player.sendMessage("§a-----------------------------");
                    player.sendMessage("");
                    return true;
                }

            } else {
                regionName = args[1];
            }

            World wgWorld = BukkitAdapter.adapt(player.getWorld());

            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(wgWorld);

            if (regions == null) {
                player.sendMessage("§cWorldGuard error.");
                return true;
            }

            // A name given as an argument is looked up only in the player's current world, so a
            // claim in another world reports "Claim not found".
            ProtectedRegion region = regions.getRegion(regionName);

            if (region == null) {
                player.sendMessage("§cClaim not found.");
                return true;
            }

            String ownerName = region.getOwners()
                    .getUniqueIds()
                    .stream()
                    .findFirst()
                    .map(uuid -> player.getServer().getOfflinePlayer(uuid).getName())
                    .orElse("Unknown");

            String members;

            // Members whose names the server does not know are dropped. If every name is unknown,
            // reduce has nothing to join and "None" is shown.
            if (region.getMembers().getUniqueIds().isEmpty()) {
                members = "None";
            } else {

                members = region.getMembers()
                        .getUniqueIds()
                        .stream()
                        .map(uuid -> player.getServer().getOfflinePlayer(uuid).getName())
                        .filter(Objects::nonNull)
                        .reduce((a, b) -> a + ", " + b)
                        .orElse("None");
            }

            // Shifting right by 4 floor-divides by 16 and works for negative coordinates too: x =
            // -1 gives chunk -1 and x = 31 gives chunk 1.
            int minChunkX = region.getMinimumPoint().x() >> 4;
            int maxChunkX = region.getMaximumPoint().x() >> 4;
            int minChunkZ = region.getMinimumPoint().z() >> 4;
            int maxChunkZ = region.getMaximumPoint().z() >> 4;

            // This counts every chunk in the claim's bounding box; for example, corners (0, 0) and
            // (31, 15) give (1 - 0 + 1) * (0 - 0 + 1) = 2 chunks.
            int chunkCount =
                    (maxChunkX - minChunkX + 1) *
                            (maxChunkZ - minChunkZ + 1);

            player.sendMessage("");
            player.sendMessage("§a§l          CLAIM INFO");
            player.sendMessage("§a-----------------------------");
            player.sendMessage("§aName: §e" + region.getId());
            player.sendMessage("§aOwner: §e" + ownerName);
            player.sendMessage("§aMembers: §e" + members);
            player.sendMessage("§aChunks: §e" + chunkCount);
            player.sendMessage("§a-----------------------------");
            player.sendMessage("");

            return true;
        }
        if (sub.equalsIgnoreCase("trust")) {

            if (args.length < 3) {
                player.sendMessage("§cUsage: /c trust <claim> <player>");
                return true;
            }

            String regionName = args[1];
            String targetName = args[2];

            World wgWorld = BukkitAdapter.adapt(player.getWorld());

            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(wgWorld);

            if (regions == null) {
                player.sendMessage("§cWorldGuard error.");
                return true;
            }

            ProtectedRegion region = regions.getRegion(regionName);
            if (region == null) {
                player.sendMessage("§cThis claim does not exist.");
                return true;
            }

            // Only an owner may invite; members of the claim cannot trust others.
            if (!region.getOwners().contains(player.getUniqueId())) {
                player.sendMessage("§cYou are not the owner of this claim!");
                return true;
            }

            // Names are compared ignoring case before any lookup, so "Steve" cannot trust "steve".
            if (player.getName().equalsIgnoreCase(targetName)) {
                player.sendMessage("§cYou cannot trust yourself.");
                return true;
            }

            OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

            // A target whose name the server cannot resolve is treated as a player that does not
            // exist.
            if (target.getName() == null) {
                player.sendMessage("§cPlayer does not exist.");
                return true;
            }

            UUID targetUUID = target.getUniqueId();

            // The owner and member checks stop duplicate entries and requests that would not
            // change anything.
            if (region.getOwners().contains(targetUUID)) {
                player.sendMessage("§cThis player is already an owner of this claim.");
                return true;
            }

            if (region.getMembers().contains(targetUUID)) {
                player.sendMessage("§cThis player is already a member of this claim.");
                return true;
            }

            // The target must be online, because the request is delivered only as a chat message
            // and accepted by the target's own /c accept.
            Player onlineTarget = target.getPlayer();

            if (onlineTarget == null) {
                player.sendMessage("§cThat player is not online.");
                return true;
            }

            // For claim "Home" and target UUID u the key is "home:u"; lowercasing makes "Home" and
            // "home" share one cooldown.
            String cooldownKey = regionName.toLowerCase() + ":" + targetUUID;
            Long expireTime = trustCooldowns.get(cooldownKey);

            // An entry whose expiry time has already passed is ignored and then overwritten below,
            // so old keys never block a new request.
            if (expireTime != null && expireTime > System.currentTimeMillis()) {
                player.sendMessage("§cThere is already a pending trust request for this player.");
                return true;
            }

            TrustRequest request = new TrustRequest(player.getUniqueId(), targetUUID, regionName, wgWorld);

            // put replaces any earlier request to the same target, even one for another claim, so
            // /c accept acts on the newest request.
            pendingTrust.put(targetUUID, request);
            // 60 * 1000 ms is 60 seconds, the same span as the 1200-tick expiry task below at 20
            // ticks per second.
            trustCooldowns.put(cooldownKey, System.currentTimeMillis() + 60 * 1000);

            Component accept = Component.text("[Accept]").color(NamedTextColor.GREEN).clickEvent(ClickEvent.runCommand("/c accept")).hoverEvent(HoverEvent.showText(Component.text("Click to accept", NamedTextColor.GREEN, TextDecoration.BOLD)));
            Component deny = Component.text("[Deny]").color(NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/c deny")).hoverEvent(HoverEvent.showText(Component.text("Click to deny", NamedTextColor.RED, TextDecoration.BOLD)));
            Component requestmessage = Component.text(" ").append(Component.newline()).append(Component.text("     CLAIM TRUST REQUEST", NamedTextColor.GREEN, TextDecoration.BOLD)).append(Component.newline()).append(Component.text("-----------------------------", NamedTextColor.GREEN)).append(Component.newline()).append(Component.text("From: ", NamedTextColor.GREEN).append(Component.text(player.getName(), NamedTextColor.YELLOW))).append(Component.newline()).append(Component.text("For claim: ", NamedTextColor.GREEN).append(Component.text(regionName, NamedTextColor.YELLOW))).append(Component.newline()).append(accept).append(Component.text(" or ", NamedTextColor.GRAY)).append(deny).append(Component.newline()).append(Component.text("-----------------------------", NamedTextColor.GREEN)).append(Component.newline()).append(Component.text(" "));
            onlineTarget.sendMessage(requestmessage);

            player.sendMessage("§aRequest sent to §e" + target.getName());

            new BukkitRunnable() {
                @Override
                public void run() {
                    // The == check makes sure this task expires only the request it was created
                    // with; if a newer request replaced it for the same target, the newer one is
                    // left alone.
                    if (pendingTrust.get(targetUUID) == request) {
                        pendingTrust.remove(targetUUID);
                        trustCooldowns.remove(cooldownKey);

                        // The owner learns of the expiry through the request object; the target is
                        // messaged directly here.
                        request.notifyOwner(TrustRequest.Result.EXPIRED);

                        onlineTarget.sendMessage("§cTrust request expired.");
                    }
                }
            }.runTaskLater(Torremex.getInstance(), 20 * 60);

            return true;
        }
        if (sub.equalsIgnoreCase("untrust")) {

            if (args.length < 3) {
                player.sendMessage("§cUsage: /claim untrust <region> <player>");
                return true;
            }

            String regionName = args[1];
            String targetName = args[2];

            World wgWorld = BukkitAdapter.adapt(player.getWorld());

            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(wgWorld);

            if (regions == null) {
                player.sendMessage("§cWorldGuard error.");
                return true;
            }
            ProtectedRegion region = regions.getRegion(regionName);

            if (region == null) {
                player.sendMessage("§cRegion not found.");
                return true;
            }

            if (!region.getOwners().contains(player.getUniqueId())) {
                player.sendMessage("§cYou are not the owner of this claim!");
                return true;
            }

            OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

            // Here a target who has never joined counts as nonexistent; trust checks getName
            // instead.
            if (!target.hasPlayedBefore()) {
                player.sendMessage("§cPlayer does not exist.");
                return true;
            }

            UUID targetUUID = target.getUniqueId();

            // Only the members list is changed, so an owner named here stays an owner, and the
            // messages below are sent even if the target was not a member.
            region.getMembers().removePlayer(targetUUID);

            Player online = Bukkit.getPlayer(targetUUID);

            String msg = "§cYou were untrusted from claim §e" + regionName;

            if (online != null) {
                online.sendMessage(msg);
            } else {
                // An offline target gets the notice stored under their UUID in the plugin's
                // pending messages instead of being messaged now.
                Torremex.getInstance().getPendingMessages().put(targetUUID, msg);
            }

            player.sendMessage("§aRemoved §e" + targetName + " §afrom claim §e" + regionName);

            return true;
        }
        if (sub.equalsIgnoreCase("accept")) {

            // Removing the request as it is read means a second accept or deny finds nothing and
            // cannot act twice.
            TrustRequest request = pendingTrust.remove(player.getUniqueId());

            if (request == null) {
                player.sendMessage("§cNo pending trust request.");
                return true;
            }

            // The key is built exactly as in trust, so clearing it lets the owner send a new
            // request for this claim and player at once.
            String cooldownKey = request.region.toLowerCase() + ":" + request.target;
            trustCooldowns.remove(cooldownKey);

            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(request.world);

            // The claim is looked up in the world it was in when the request was sent.
            ProtectedRegion region = regions == null ? null : regions.getRegion(request.region);

            if (region == null) {
                // If the claim no longer exists, nobody is added and the owner is not told.
                player.sendMessage("§cThis claim does not exist.");
                return true;
            }
            // Accepting adds the player as a member, never as an owner.
            region.getMembers().addPlayer(request.target);

            player.sendMessage("§aYou accepted the trust request.");
            request.notifyOwner(TrustRequest.Result.ACCEPTED);

            return true;
        }
        if (sub.equalsIgnoreCase("deny")) {

            TrustRequest request = pendingTrust.remove(player.getUniqueId());

            if (request == null) {
                player.sendMessage("§cNo pending trust request.");
                return true;
            }

            // Denying also clears the cooldown, so the owner may ask the same player again right
            // away.
            String cooldownKey = request.region.toLowerCase() + ":" + request.target;
            trustCooldowns.remove(cooldownKey);

            player.sendMessage("§cYou denied the trust request.");
            // A denial changes no claim data; only the owner is told through the request object.
            request.notifyOwner(TrustRequest.Result.DENIED);

            return true;
        }
        if (sub.equalsIgnoreCase("leave")) {

            if (args.length < 2) {
                player.sendMessage("§cUsage: /c leave <claim>");
                return true;
            }

            String regionName = args[1];

            World wgWorld = BukkitAdapter.adapt(player.getWorld());

            RegionManager regions = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer()
                    .get(wgWorld);

            if (regions == null) {
                player.sendMessage("§cWorldGuard error.");
                return true;
            }

            ProtectedRegion region = regions.getRegion(regionName);

            if (region == null) {
                player.sendMessage("§cClaim not found.");
                return true;
            }

            UUID uuid = player.getUniqueId();

            // A player may hold either role, and either one is enough to request leaving.
            boolean isOwner = region.getOwners().contains(uuid);
            boolean isMember = region.getMembers().contains(uuid);

            if (!isOwner && !isMember) {
                player.sendMessage("§cYou are not part of this claim.");
                return true;
            }

            // The last owner may not leave; /c confirm checks this again.
            if (isOwner && region.getOwners().size() <= 1) {
                player.sendMessage("§cYou cannot leave because you are the only owner.");
                return true;
            }

            // put replaces any earlier pending leave, so each player has at most one claim waiting
            // to be left.
            pendingLeave.put(uuid, regionName);

            Component confirm = Component.text("[Confirm]").color(NamedTextColor.RED).clickEvent(ClickEvent.runCommand("/c confirm")).hoverEvent(HoverEvent.showText(Component.text("Click to confirm", NamedTextColor.RED, TextDecoration.BOLD)));
            Component cancel = Component.text("[Cancel]").color(NamedTextColor.GREEN).clickEvent(ClickEvent.runCommand("/c cancel")).hoverEvent(HoverEvent.showText(Component.text("Click to cancel", NamedTextColor.GREEN, TextDecoration.BOLD)));
            Component requestmessage = Component.text(" ").append(Component.newline()).append(Component.text("        CLAIM CONFIRM", NamedTextColor.GREEN, TextDecoration.BOLD)).append(Component.newline()).append(Component.text("-----------------------------", NamedTextColor.GREEN)).append(Component.newline()).append(Component.text("Action: Leave Claim", NamedTextColor.GREEN)).append(Component.newline()).append(Component.text("Claim: ", NamedTextColor.GREEN).append(Component.text(regionName, NamedTextColor.YELLOW))).append(Component.newline()).append(confirm).append(Component.text(" ")).append(cancel).append(Component.newline()).append(Component.text("-----------------------------", NamedTextColor.GREEN)).append(Component.newline()).append(Component.text(" "));

            // Nothing has changed yet; the player is removed only when /c confirm runs.
            player.sendMessage(requestmessage);

            return true;
        }
        // Any unknown subcommand ends here with the usage line; every branch returns true, so
        // Bukkit never adds its own usage message.
        player.sendMessage("§cUsage: /claim <§7accept§c|§7cancel§c|§7confirm§c|§7create§c|§7delete§c|§7deny§c|§7help§c|§7expand§c|§7info§c|§7leave§c|§7list§c|§7trust§c|§7untrust§c>");
        return true;
    }
}
