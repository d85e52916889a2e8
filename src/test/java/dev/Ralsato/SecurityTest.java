package dev.Ralsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.Ralsato.tick.Tick;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.StandInLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_8143;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the mod as the client does: started by the stand-in loader from fabric.mod.json, ticked through
 * END_CLIENT_TICK, and fed hits through the damage packet handler that the mixin hooks.
 */
class SecurityTest {
    /**
     * Velocity given to a victim so that hits on it are followed by knockback; the tests that set
     * it expect no report.
     */
    private static final class_243 KNOCKBACK = new class_243(0.4, 0.36, 0);

    /**
     * JUnit makes a new instance for each test, so these four objects are fresh per test; only
     * static state (Tick, the detections in Security, the started loader) carries over.
     */
    private final class_310 client = new class_310();
    private final class_634 network = new class_634();
    private final class_638 world = new class_638();
    private final class_746 me = new class_746("Me");

    /**
     * StandInLoader.start returns at once after its first call in the JVM, so the tick listener
     * and the mixin handler are registered once however often it is called.
     */
    @BeforeAll
    static void startMod() throws Exception {
        StandInLoader.start();
    }

    @BeforeEach
    void joinWorld() {
        // Tick's fields are static, so a test that disables checking or changes tickCheck would
        // leak into the next; with tickCheck 3 a check runs on each tick whose incremented count
        // is a multiple of 3.
        Tick.enabled = true;
        Tick.tickCheck = 3;
        // A tick without a world clears what the last test left; flag cooldowns count from tick 0.
        client.method_1574();
        Tick.currentTick += 1000;
        // The world is set only after the clearing tick, so that tick still sees no world.
        client.field_1687 = world;
        client.field_1724 = me;
        // The local player stands 40 blocks west of x 0, away from the players the other tests
        // place at x 0 and beyond.
        join(me, -40);
    }

    @Test
    void countsTicksAndChecksOnlyEveryTickCheckTicks() {
        // With tickCheck 2 checks fall on even counts; the first loop raises the swing only on
        // ticks that reach an odd count, so no check sees it.
        Tick.tickCheck = 2;
        class_742 reacher = join(new class_742("Reacher"), 0);
        join(new class_742("Far"), 7);
        long start = Tick.currentTick;
        // Swings that start and end between two checks are never seen.
        for (int i = 0; i < 40; i++) {
            reacher.field_6252 = (Tick.currentTick + 1) % 2 == 1;
            client.method_1574();
        }
        // The count advances on every tick with a world, checked or not.
        assertEquals(start + 40, Tick.currentTick);
        assertEquals(List.of(), me.chat);
        for (int i = 0; i < 40; i++) {
            // Now the swing is up only on counts that are multiples of 4, all check ticks, with an
            // even count without it between them; 40 ticks hold exactly 10 such counts, and those
            // ten seen swings are expected to give one report.
            reacher.field_6252 = (Tick.currentTick + 1) % 4 == 0;
            client.method_1574();
        }
        assertEquals(1, me.chat.size());
    }

    @Test
    void checksNothingAndRecordsNoHitWhileDisabled() {
        // With enabled false, onEndTick returns after counting and onDamage returns before
        // recording, so neither hits nor swings reach a detection.
        Tick.enabled = false;
        class_742 reacher = join(new class_742("Reacher"), 0);
        class_742 far = join(new class_742("Far"), 7);
        // Yaw 90 faces -X while Far stands at +7, so a recorded hit would be off the crosshair.
        reacher.yaw = 90;
        for (int i = 0; i < 6; i++) {
            hit(far, reacher);
            swing(reacher);
        }
        assertEquals(List.of(), me.chat);
        assertEquals(0, Security.KILLAURA.getViolationCount(reacher.method_5667()));
    }

    @Test
    void aimbotReportsSnapTurnsInCombat() {
        class_742 snapper = join(new class_742("Snapper"), 0);
        join(new class_742("Target"), 3);
        snapper.field_6252 = true;
        // Each pass turns 120 degrees and then runs exactly one check; after five checks the chat
        // holds one report with 3 snaps.
        for (int i = 0; i < 5; i++) {
            snapper.yaw += 120;
            tick(3);
        }
        assertEquals(List.of("§c[Aimbot] §fSnapper §7| Snaps: §c3 §7| Locks: §c0"), me.chat);
    }

    @Test
    void aimbotWrapsYawSoATurnFrom179ToMinus179IsNoSnap() {
        class_742 fighter = join(new class_742("Fighter"), 0);
        join(new class_742("Target"), 3);
        fighter.field_6252 = true;
        for (int i = 0; i < 10; i++) {
            // Raw, 179 to -179 is a 358 degree change, but wrapped it is 2 degrees, so no report
            // is expected.
            fighter.yaw = i % 2 == 0 ? 179 : -179;
            tick(3);
        }
        assertEquals(List.of(), me.chat);
    }

    @Test
    void aimbotSnapsDecayAfter100TicksOutOfCombat() {
        class_742 snapper = join(new class_742("Snapper"), 0);
        join(new class_742("Target"), 3);
        snapper.field_6252 = true;
        for (int i = 0; i < 3; i++) {
            snapper.yaw += 120;
            tick(3);
        }
        snapper.field_6252 = false;
        // 150 ticks without a swing are 50 checks out of combat; the three later snaps give
        // nothing and only a fourth brings a report of 3, so the earlier snaps were dropped.
        tick(150);
        snapper.field_6252 = true;
        for (int i = 0; i < 3; i++) {
            snapper.yaw += 120;
            tick(3);
        }
        assertEquals(List.of(), me.chat);
        snapper.yaw += 120;
        tick(3);
        assertEquals(List.of("§c[Aimbot] §fSnapper §7| Snaps: §c3 §7| Locks: §c0"), me.chat);
    }

    @Test
    void killauraReportsHitsOffTheCrosshairAndThroughAWall() {
        class_742 aura = join(new class_742("Aura"), 0);
        class_742 dummy = join(new class_742("Dummy"), 4);
        // The block spans x 2 to 3, y 1 to 2 and z 0 to 1, so the eye line at height 1.62 and z
        // 0.5 from Aura to Dummy crosses it; yaw 90 turns Aura away from Dummy at +4.
        world.blocks.put(new class_2338(2, 1, 0), new class_2680(true));
        aura.yaw = 90;
        hit(dummy, aura);
        hit(dummy, aura);
        // Hits are recorded as the packets arrive; these ticks only run the check that posts the
        // report, whose counts are twice those of one hit.
        tick(3);
        assertEquals(List.of("§c[Killaura] Flagged Aura (Crosshair: 4, Wall: 2, Corner: 2)"), me.chat);
    }

    @Test
    void killauraViolationCountSumsTheCountersAndIsZeroForUnknownPlayers() {
        class_742 aura = join(new class_742("Aura"), 0);
        class_742 victim = join(new class_742("Victim"), 4);
        UUID uuid = aura.method_5667();
        // Yaw -90 faces +X toward Victim with nothing between, so the first hit adds 0; the wall
        // makes the next add 2; facing away behind the wall adds 4 (2 crosshair, 1 wall, 1
        // corner), for 6. No tick is needed, as onDamage records at once.
        aura.yaw = -90;
        hit(victim, aura);
        assertEquals(0, Security.KILLAURA.getViolationCount(uuid));
        world.blocks.put(new class_2338(2, 1, 0), new class_2680(true));
        hit(victim, aura);
        assertEquals(2, Security.KILLAURA.getViolationCount(uuid));
        aura.yaw = 90;
        hit(victim, aura);
        assertEquals(6, Security.KILLAURA.getViolationCount(uuid));
        assertEquals(0, Security.KILLAURA.getViolationCount(UUID.randomUUID()));
    }

    @Test
    void reachReportsSwingsWithNobodyWithinFiveBlocks() {
        class_742 reacher = join(new class_742("Reacher"), 0);
        join(new class_742("Far"), 7);
        for (int i = 0; i < 5; i++) swing(reacher);
        assertEquals(List.of("§c[Reach] §fReacher §7| Distance: §c6.70 §7| Max: §c6.70 §7| VL: §c5"), me.chat);
    }

    @Test
    void reachViolationsDecayWhenAPlayerGoesUncheckedFor100Ticks() {
        class_742 reacher = join(new class_742("Reacher"), 0);
        join(new class_742("Far"), 7);
        for (int i = 0; i < 4; i++) swing(reacher);
        // Out of the world, Reacher is left out of the player loop, so 120 ticks pass without
        // checking it.
        world.entities.remove(reacher);
        tick(120);
        world.entities.add(reacher);
        // The report after the second later swing shows VL 5, so the gap took one off the 4
        // stored: 3 plus 2.
        swing(reacher);
        assertEquals(List.of(), me.chat);
        swing(reacher);
        assertEquals(List.of("§c[Reach] §fReacher §7| Distance: §c6.70 §7| Max: §c6.70 §7| VL: §c5"), me.chat);
    }

    @Test
    void reachIgnoresTargetsInRangeAndCountsAHeldSwingOnce() {
        class_742 close = join(new class_742("Close"), 0);
        join(new class_742("Victim"), 4);
        class_742 holder = join(new class_742("Holder"), 100);
        join(new class_742("Far"), 107);
        // Victim stands 4 blocks from Close, so these swings are in range.
        for (int i = 0; i < 5; i++) swing(close);
        // Holder keeps its arm up through 10 checks with Far 7 away; the test expects this to
        // count once, short of a report.
        holder.field_6252 = true;
        tick(30);
        assertEquals(List.of(), me.chat);
    }

    @Test
    void velocityReportsHitsWithoutKnockback() {
        class_742 tank = join(new class_742("Tank"), 0);
        for (int i = 0; i < 3; i++) {
            hit(tank, null);
            tick(3);
        }
        assertEquals(List.of("§c[Velocity] Flagged Tank (No knockback taken)"), me.chat);
    }

    @Test
    void velocityIgnoresHitsFollowedByKnockback() {
        class_742 player = join(new class_742("Player"), 0);
        player.velocity = KNOCKBACK;
        for (int i = 0; i < 3; i++) {
            hit(player, null);
            tick(3);
        }
        assertEquals(List.of(), me.chat);
    }

    @Test
    void leavingTheWorldClearsEveryDetection() {
        class_742 snapper = join(new class_742("Snapper"), 0);
        join(new class_742("Target"), 3);
        class_742 reacher = join(new class_742("Reacher"), 100);
        join(new class_742("Far"), 107);
        class_742 tank = join(new class_742("Tank"), 200);
        class_742 aura = join(new class_742("Aura"), 204);
        aura.yaw = -90;
        snapper.field_6252 = true;
        // Each round adds a snap, a far swing and, when asked, a hit off Aura's crosshair that Tank takes
        // without knockback. Without the clearing, the two rounds after it would bring all four to a report.
        round(snapper, reacher, tank, aura);
        round(snapper, reacher, tank, aura);
        round(snapper, reacher, null, aura);
        // A tick with no world takes onEndTick's reset branch and returns before counting, so
        // currentTick stays put and the three-tick rounds keep their alignment.
        client.field_1687 = null;
        client.method_1574();
        client.field_1687 = world;
        round(snapper, reacher, tank, aura);
        round(snapper, reacher, null, aura);
        assertEquals(List.of(), me.chat);
    }

    @Test
    void resetOfOnePlayerKeepsTheOthers() {
        class_742 first = join(new class_742("First"), 0);
        join(new class_742("FarFromFirst"), 7);
        class_742 second = join(new class_742("Second"), 20);
        join(new class_742("FarFromSecond"), 27);
        for (int i = 0; i < 4; i++) swing(first, second);
        // Clears only First's reach state; both were swung together four times, so the fifth joint
        // swing reports Second alone.
        Security.REACH.reset(first.method_5667());
        swing(first, second);
        assertEquals(1, me.chat.size());
        assertTrue(me.chat.get(0).startsWith("§c[Reach] §fSecond "));

        first.field_6252 = second.field_6252 = true;
        for (int i = 0; i < 3; i++) {
            // The chained assignment gives both the same yaw, so both snap 120 degrees per check.
            first.yaw = second.yaw += 120;
            tick(3);
        }
        Security.AIMBOT.reset(first.method_5667());
        first.yaw = second.yaw += 120;
        tick(3);
        // The reach report stays at index 0, so Second's aimbot report is the second line.
        assertEquals(2, me.chat.size());
        assertTrue(me.chat.get(1).startsWith("§c[Aimbot] §fSecond "));
    }

    @Test
    void reachCleanupDropsPlayersUncheckedFor6000Ticks() {
        class_742 reacher = join(new class_742("Reacher"), 0);
        join(new class_742("Far"), 7);
        for (int i = 0; i < 4; i++) swing(reacher);
        world.entities.remove(reacher);
        // 6000 is a multiple of 3, so check timing is kept; the next three ticks run a check and
        // REACH.cleanup, after which Reacher's fifth swing gives no report, so its 4 were dropped.
        Tick.currentTick += 6000;
        tick(3);
        world.entities.add(reacher);
        swing(reacher);
        assertEquals(List.of(), me.chat);
    }

    @Test
    void localPlayerIsNeverReportedNorRecordedAsAttacker() {
        class_742 far = join(new class_742("Far"), -33);
        // Far stands 7 blocks east of the local player and gets knockback so that hits on it bring
        // no velocity report; each pass the local player hits off its crosshair, takes a hit
        // without knockback and swings out of reach.
        far.velocity = KNOCKBACK;
        me.yaw = 90;
        for (int i = 0; i < 6; i++) {
            hit(far, me);
            hit(me, null);
            swing(me);
        }
        me.field_6252 = true;
        for (int i = 0; i < 6; i++) {
            me.yaw += 120;
            tick(3);
        }
        assertEquals(List.of(), me.chat);
        assertEquals(0, Security.KILLAURA.getViolationCount(me.method_5667()));
    }

    private <T extends class_1297> T join(T entity, double x) {
        // Feet at y 0 and z 0.5, the middle of block row z 0, so all players share one line along
        // X and x alone sets distances.
        entity.pos = new class_243(x, 0, 0.5);
        world.entities.add(entity);
        return entity;
    }

    private void tick(int ticks) {
        // Each call is one client tick: the count goes up by one and a check runs when it reaches
        // a multiple of tickCheck.
        for (int i = 0; i < ticks; i++) client.method_1574();
    }

    /** A swing seen by one check, then one check without it. */
    private void swing(class_742... players) {
        // Three ticks hold exactly one multiple of 3, so with tickCheck 3 each half is seen by
        // exactly one check wherever the count stands.
        for (class_742 player : players) player.field_6252 = true;
        tick(3);
        for (class_742 player : players) player.field_6252 = false;
        tick(3);
    }

    /** The damage packet as the server sends it; no attacker is sent as -1. */
    private void hit(class_1297 victim, class_1297 attacker) {
        int source = attacker == null ? -1 : attacker.method_5628();
        network.method_49034(new class_8143(victim.method_5628(), source));
    }

    /** A hit by aura on victim when there is one, a snap turn of snapper and a swing of reacher. */
    private void round(class_742 snapper, class_742 reacher, class_742 victim, class_742 aura) {
        // Victim is null when a round must add no hit; the six ticks of swing hold two checks, the
        // first of which sees the new yaw.
        if (victim != null) hit(victim, aura);
        snapper.yaw += 120;
        swing(reacher);
    }
}
