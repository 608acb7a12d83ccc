/*
 * Drives the claim plug-in end to end through a StandInServer: each test dispatches /claim lines
 * as players, moves them, advances scheduled ticks, and then checks the chat lines each player
 * logged and the WorldGuard regions in Alice's world. JUnit builds a new instance, and so a new
 * server, for every test, and load() runs before each one, so no claim, request or pending message
 * carries over. Chunk numbers below are block coordinates shifted right by four, as
 * Location.getChunk does.
 */
package torremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;
import torremex.worldguard.WGUtil;

/** Players drive the plug-in as loaded from plugin.yml by the stand-in server; one test a job. */
class TorremexTest {
    private final StandInServer server = new StandInServer();
    private StandInPlayer alice;
    private StandInPlayer bob;

    @BeforeEach
    void load() throws ReflectiveOperationException {
        server.load();
        alice = server.join("Alice");
        bob = server.join("Bob");
    }

    /** Runs the line and gives the last message the player got. */
    private String run(StandInPlayer player, String line) {
        // The result is only the last line, so tests whose reply spans several lines check with
        // received instead.
        server.dispatch(player, line);
        return last(player.messages);
    }

    /**
     * An empty log gives get(-1), which throws IndexOutOfBoundsException.
     */
    private static String last(List<String> log) { return log.get(log.size() - 1); }

    private void moveTo(StandInPlayer player, int x, int z) {
        // Height is fixed at 64, so only x and z decide the chunk.
        server.move(player, new Location(player.getWorld(), x, 64, z));
    }

    private RegionManager regions() {
        // Always Alice's world, so regions created in the nether (see
        // deleteWaitsForConfirmAndExpires) are not visible through this manager.
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(alice.getWorld()));
    }

    private ProtectedRegion region(String name) { return regions().getRegion(name); }

    /**
     * Searches the whole log by substring, so a match can come from any earlier step.
     */
    private boolean received(StandInPlayer player, String text) {
        return player.messages.stream().anyMatch(message -> message.contains(text));
    }

    /** Alice claims base where she stands, and Bob is trusted in it. */
    private void baseWithBob() {
        run(alice, "/c create base");
        run(alice, "/c trust base Bob");
        run(bob, "/c accept");
    }

    @Test
    void claimAndItsAliasReachTheCommandAndItsCompleter() {
        run(alice, "/claim help");
        assertTrue(received(alice, "CLAIM HELP"));
        assertEquals("Claim created: base", run(alice, "/C create base"));
        assertEquals(List.of("help"), server.tabComplete(alice, "/claim he"));
    }

    @Test
    void helpUsageAndNonPlayers() {
        run(alice, "/c help");
        assertTrue(received(alice, "expand - Expand a nearby claim by one chunk"));
        assertTrue(run(alice, "/c").startsWith("Usage: /claim <accept|cancel"));
        assertTrue(run(alice, "/c foo").startsWith("Usage: /claim <accept|cancel"));
        server.dispatch(server.console, "/c list");
        assertEquals("Only players can use /claim.", last(server.consoleMessages));
    }

    @Test
    void createClaimsThePlayersChunk() {
        moveTo(alice, -5, 20);
        assertEquals("Claim created: Base", run(alice, "/c create Base"));
        ProtectedRegion base = region("base");
        // Block (-5, 20) is chunk (-1, 1): -5 >> 4 = -1 and 20 >> 4 = 1, so x runs from -16 to -1
        // and z from 16 to 31.
        assertEquals(List.of(-16, -64, 16), List.of(base.getMinimumPoint().x(), base.getMinimumPoint().y(), base.getMinimumPoint().z()));
        assertEquals(List.of(-1, 320, 31), List.of(base.getMaximumPoint().x(), base.getMaximumPoint().y(), base.getMaximumPoint().z()));
        assertTrue(base.getOwners().contains(alice.getUniqueId()));
        // Map equality, so the claim must carry these four DENY flags and no other.
        assertEquals(Map.of(Flags.PASSTHROUGH, StateFlag.State.DENY, Flags.LAVA_FLOW, StateFlag.State.DENY,
                Flags.WATER_FLOW, StateFlag.State.DENY, Flags.TNT, StateFlag.State.DENY), base.getFlags());
    }

    @Test
    void createRefusesBadOrTakenNamesAndClaimedChunks() {
        assertEquals("Invalid claim name.", run(alice, "/c create my-base"));
        run(alice, "/c create base");
        moveTo(bob, 100, 0);
        // Block (100, 0) is the free chunk (6, 0), so only the name can fail here: region ids are
        // looked up lowercased, so BASE clashes with base.
        run(bob, "/c create BASE");
        assertTrue(received(bob, "A claim with that name already exists."));
        // Block (15, 15) is chunk (0, 0), the chunk Alice's base covers.
        moveTo(bob, 15, 15);
        assertEquals("Could not create claim here.", run(bob, "/c create other"));
        assertTrue(received(bob, "This chunk is already claimed."));
        assertNull(region("other"));
        // spawn lies inside chunk (2, 0), whose blocks run from 32 to 47, yet does not contain
        // block (47, 8); the refusal shows a claim is checked against any region overlapping the
        // chunk, not only the player's point.
        regions().addRegion(new ProtectedCuboidRegion("spawn", BlockVector3.at(40, 0, 0), BlockVector3.at(41, 10, 1)));
        moveTo(bob, 47, 8);
        assertEquals("Could not create claim here.", run(bob, "/c create other"));
    }

    @Test
    void expandAddsTheAdjacentChunkKeepingOwnersMembersAndFlags() {
        baseWithBob();
        // getFlags returns the live map, so it is copied before the expansion could change it.
        Map<?, ?> flags = Map.copyOf(region("base").getFlags());
        // Block (20, 5) is chunk (1, 0), next to the base chunk (0, 0).
        moveTo(alice, 20, 5);
        assertEquals("Claim base expanded!", run(alice, "/c expand base"));
        run(alice, "/c info base");
        assertTrue(received(alice, "Chunks: 2"));
        assertTrue(received(alice, "Members: Bob"));
        assertTrue(region("base").getOwners().contains(alice.getUniqueId()));
        assertEquals(flags, region("base").getFlags());
    }

    @Test
    void expandRefusesNonOwnersAndClaimedOrDistantChunks() {
        baseWithBob();
        // Bob is a member, not an owner, so he cannot expand.
        moveTo(bob, 20, 5);
        assertEquals("You are not the owner of this claim!", run(bob, "/c expand base"));
        run(bob, "/c create camp");
        moveTo(alice, 20, 5);
        // Chunk (1, 0) now belongs to Bob's camp.
        assertTrue(run(alice, "/c expand base").startsWith("Cannot expand claim here"));
        moveTo(alice, 40, 5);
        // Block (40, 5) is chunk (2, 0), two chunks away from the base.
        assertTrue(run(alice, "/c expand base").startsWith("Cannot expand claim here"));
        moveTo(alice, 5, 20);
        // Chunk (0, 1) touches the base, so this expansion goes through.
        run(alice, "/c expand base");
        moveTo(alice, 20, 20);
        // Chunk (1, 1) touches the base's new chunk (0, 1), but a box spanning both chunks would
        // also cover camp's chunk (1, 0).
        assertTrue(run(alice, "/c expand base").startsWith("Cannot expand claim here"));
    }

    @Test
    void deleteWaitsForConfirmAndExpires() {
        run(alice, "/c create base");
        server.move(bob, new Location(server.getWorld("nether"), 0, 64, 0));
        // Bob's base lives in the nether's own region manager, so the name does not clash with
        // Alice's.
        run(bob, "/c create base");
        run(alice, "/c delete base");
        // At 599 ticks the request is still open; the expiry notice comes on tick 600.
        server.advance(599);
        assertTrue(last(alice.messages).contains("Action: Delete Claim"));
        server.advance(1);
        assertEquals("Your confirmation request expired.", last(alice.messages));
        assertEquals("You have no pending confirmations.", run(alice, "/c confirm"));
        run(alice, "/c delete base");
        assertEquals("Claim base deleted!", run(alice, "/c confirm"));
        assertNull(region("base"));
        // Once the claim is gone, deleting it again gets the owner refusal rather than a not-found
        // message.
        assertEquals("You are not the owner of this claim!", run(alice, "/c delete base"));
        run(bob, "/c info base");
        // Deleting Alice's base left Bob's nether claim of the same name alone.
        assertTrue(received(bob, "Owner: Bob"));
    }

    @Test
    void confirmAppliesALeaveAndEveryQueuedDelete() {
        baseWithBob();
        moveTo(bob, 40, 0);
        run(bob, "/c create camp");
        moveTo(bob, 60, 0);
        run(bob, "/c create farm");
        run(bob, "/c leave base");
        run(bob, "/c delete camp");
        run(bob, "/c delete farm");
        // One confirm applies every queued action in order: the leave, then camp, then farm, so
        // the farm message comes last.
        run(bob, "/c confirm");
        assertTrue(received(bob, "You left the claim base"));
        assertTrue(received(bob, "Claim camp deleted!"));
        assertEquals("Claim farm deleted!", last(bob.messages));
        assertFalse(region("base").getMembers().contains(bob.getUniqueId()));
        assertEquals("You have no pending confirmations.", run(bob, "/c confirm"));
    }

    @Test
    void cancelDropsEveryPendingDeleteAndLeave() {
        baseWithBob();
        run(alice, "/c delete base");
        run(bob, "/c leave base");
        // Cancel only clears the caller's own queue, so Bob still has his leave to cancel next.
        assertEquals("All pending confirmations cancelled.", run(alice, "/c cancel"));
        assertEquals("All pending confirmations cancelled.", run(bob, "/c cancel"));
        assertEquals("You have no pending confirmations.", run(alice, "/c cancel"));
        assertEquals("You have no pending confirmations.", run(bob, "/c confirm"));
        assertTrue(region("base").getMembers().contains(bob.getUniqueId()));
    }

    @Test
    void listShowsTheWorldsClaimsSortedWithTheirOwner() {
        assertEquals("There are no claims.", run(alice, "/c list"));
        run(alice, "/c create zeta");
        moveTo(bob, 40, 0);
        run(bob, "/c create alpha");
        run(alice, "/c list");
        // The list ends with two lines after the entries, so the slice takes the separator and the
        // two entries: alpha sorts before zeta although it was created later.
        List<String> lines = alice.messages.subList(alice.messages.size() - 5, alice.messages.size() - 2);
        assertEquals(List.of("-----------------------------", "1. alpha by Bob", "2. zeta by Alice"), lines);
    }

    @Test
    void infoByNameOrWhereThePlayerStands() {
        baseWithBob();
        // Block (8, 8) is chunk (0, 0), inside base, so info with no name reports that claim.
        moveTo(bob, 8, 8);
        run(bob, "/c info");
        assertTrue(received(bob, "Name: base"));
        assertTrue(received(bob, "Owner: Alice"));
        moveTo(bob, 40, 0);
        run(bob, "/c info");
        // Wilderness is third from the end of the output for an unclaimed spot.
        assertEquals("Wilderness", bob.messages.get(bob.messages.size() - 3));
        assertEquals("Claim not found.", run(bob, "/c info nowhere"));
    }

    @Test
    void trustSendsAClickableRequestThatExpires() {
        run(alice, "/c create base");
        assertEquals("Request sent to Bob", run(alice, "/c trust base Bob"));
        assertTrue(last(bob.messages).contains("[Accept] or [Deny]"));
        // At 1199 ticks Alice has heard nothing new; at 1200 both sides are told the request
        // expired.
        server.advance(1199);
        assertEquals("Request sent to Bob", last(alice.messages));
        server.advance(1);
        assertEquals("Bob's trust request for base expired.", last(alice.messages));
        assertEquals("Trust request expired.", last(bob.messages));
        assertEquals("No pending trust request.", run(bob, "/c accept"));
    }

    @Test
    void trustRefusals() {
        StandInPlayer carol = server.join("Carol");
        // Carol joins and leaves, so the server knows her but she is offline, unlike Nobody, who
        // was never seen.
        server.quit(carol);
        baseWithBob();
        StandInPlayer dave = server.join("Dave");
        assertEquals("You are not the owner of this claim!", run(bob, "/c trust base Dave"));
        // The lowercase alice still counts as herself, so names are matched without regard to
        // case.
        assertEquals("You cannot trust yourself.", run(alice, "/c trust base alice"));
        assertEquals("Player does not exist.", run(alice, "/c trust base Nobody"));
        assertEquals("This player is already a member of this claim.", run(alice, "/c trust base Bob"));
        assertEquals("That player is not online.", run(alice, "/c trust base Carol"));
        assertEquals("This claim does not exist.", run(alice, "/c trust nowhere Dave"));
        run(alice, "/c trust base Dave");
        // BASE finds the same pending request as base.
        assertEquals("There is already a pending trust request for this player.", run(alice, "/c trust BASE Dave"));
        // Denying clears the pending request, so a new one can be sent.
        run(dave, "/c deny");
        assertEquals("Request sent to Dave", run(alice, "/c trust base Dave"));
        // Dave is made an owner directly on the region, without going through the command.
        region("base").getOwners().addPlayer(dave.getUniqueId());
        assertEquals("This player is already an owner of this claim.", run(alice, "/c trust base Dave"));
    }

    @Test
    void acceptMakesTheTargetAMember() {
        run(alice, "/c create base");
        run(alice, "/c trust base Bob");
        // Accepting works from another world; the request is not tied to where Bob stands.
        server.move(bob, new Location(server.getWorld("nether"), 0, 64, 0));
        assertEquals("You accepted the trust request.", run(bob, "/c accept"));
        assertEquals("Bob accepted the trust request.", last(alice.messages));
        assertTrue(region("base").getMembers().contains(bob.getUniqueId()));
        StandInPlayer carol = server.join("Carol");
        run(alice, "/c trust base Carol");
        run(alice, "/c delete base");
        run(alice, "/c confirm");
        // Carol's request outlived the deleted claim, and accepting fails without telling Alice,
        // whose last line is still the delete message.
        assertEquals("This claim does not exist.", run(carol, "/c accept"));
        assertEquals("Claim base deleted!", last(alice.messages));
    }

    @Test
    void denyTellsTheOwner() {
        run(alice, "/c create base");
        run(alice, "/c trust base Bob");
        assertEquals("You denied the trust request.", run(bob, "/c deny"));
        assertEquals("Bob denied the trust request.", last(alice.messages));
        assertFalse(region("base").getMembers().contains(bob.getUniqueId()));
        assertEquals("No pending trust request.", run(bob, "/c deny"));
    }

    @Test
    void untrustTellsTheTargetNowOrOnTheirNextJoin() {
        baseWithBob();
        assertEquals("Removed Bob from claim base", run(alice, "/c untrust base Bob"));
        assertEquals("You were untrusted from claim base", last(bob.messages));
        run(alice, "/c trust base Bob");
        run(bob, "/c accept");
        server.quit(bob);
        // Bob is offline, so the notice is kept for his next join instead.
        run(alice, "/c untrust base bob");
        assertFalse(region("base").getMembers().contains(bob.getUniqueId()));
        int before = bob.messages.size();
        server.join("Bob");
        // The rejoin reuses Bob's player, so his log goes on and the stored notice is the only new
        // line.
        assertEquals(List.of("You were untrusted from claim base"), bob.messages.subList(before, bob.messages.size()));
        server.quit(bob);
        server.join("Bob");
        // The notice is delivered once; a second join adds nothing.
        assertEquals(before + 1, bob.messages.size());
        assertEquals("Player does not exist.", run(alice, "/c untrust base Nobody"));
        assertEquals("You are not the owner of this claim!", run(bob, "/c untrust base Alice"));
    }

    @Test
    void leaveAfterConfirmButNotAsTheOnlyOwner() {
        baseWithBob();
        // Alice is the only owner, so she cannot leave.
        assertEquals("You cannot leave because you are the only owner.", run(alice, "/c leave base"));
        run(bob, "/c leave base");
        assertTrue(last(bob.messages).contains("Action: Leave Claim"));
        // Bob stays a member until he confirms.
        assertTrue(region("base").getMembers().contains(bob.getUniqueId()));
        assertEquals("You left the claim base", run(bob, "/c confirm"));
        assertEquals("You are not part of this claim.", run(bob, "/c leave base"));
    }

    @Test
    void tabCompletesSubcommandsClaimsAndPlayers() {
        baseWithBob();
        server.join("Carol");
        assertEquals(List.of("create"), server.tabComplete(alice, "/c cr"));
        assertEquals(List.of("base"), server.tabComplete(alice, "/c trust "));
        // Bob owns no claim, so delete completes nothing, while leave offers base, which he is a
        // member of.
        assertEquals(List.of(), server.tabComplete(bob, "/c delete "));
        assertEquals(List.of("base"), server.tabComplete(bob, "/c leave "));
        // Only Carol is offered, not Alice or Bob, who is already a member.
        assertEquals(List.of("Carol"), server.tabComplete(alice, "/c trust base "));
        assertEquals(List.of("Bob"), server.tabComplete(alice, "/c untrust base "));
    }

    @Test
    void actionBarNamesTheClaimEnteredOrWilderness() {
        run(alice, "/c create base");
        moveTo(bob, 50, 5);
        moveTo(bob, 5, 5);
        // Moving within base sends no second bar, so a bar is sent only when the claim under the
        // player changes.
        moveTo(bob, 6, 5);
        assertEquals(List.of("Wilderness", "base by Alice"), bob.actionBars);
    }

    @Test
    void quitDropsRequestsAndTellsTheOtherSide() {
        run(alice, "/c create base");
        run(alice, "/c trust base Bob");
        run(alice, "/c delete base");
        server.quit(alice);
        // Quitting drops Alice's queued delete and her outgoing trust request, and tells both
        // sides.
        assertEquals("Your pending delete confirmations expired.", last(alice.messages));
        assertEquals("Trust request expired because a player left.", last(bob.messages));
        assertEquals("No pending trust request.", run(bob, "/c accept"));
        server.join("Alice");
        assertEquals("You have no pending confirmations.", run(alice, "/c confirm"));
        run(alice, "/c trust base Bob");
        server.quit(bob);
        // The trust request also ends when its target quits, and the sender is told.
        assertEquals("Trust request expired because a player left.", last(alice.messages));
    }

    @Test
    void regionsOwnedByListsThePlayersClaims() {
        run(alice, "/c create base");
        moveTo(alice, 40, 0);
        run(alice, "/c create farm");
        moveTo(bob, 80, 0);
        run(bob, "/c create camp");
        // Only Alice's claims are returned, in the order she created them; Bob's camp is left out.
        assertEquals(List.of("base", "farm"), WGUtil.getRegionsOwnedBy(alice));
    }
}
