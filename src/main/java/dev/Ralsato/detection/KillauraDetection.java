/*
 * Scores other players' attacks for hitting without aiming at the target or with blocks in
 * between, and posts a chat message to the local player once the combined count reaches five.
 * recordHit is the entry point for each observed attack: it makes sure the per-UUID KillauraData
 * and hit list exist, then checkCurrentAttack measures the angle between the attacker's look
 * direction and the target, runs a block raycast and a half-block sampling walk along the same
 * line, and raises the matching counters. check runs separately per player to prune the hit list,
 * decay counters and decide whether to flag, so a flag appears only on a check call made after
 * hits were recorded.
 */
package dev.Ralsato.detection;

import dev.Ralsato.tick.Tick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class KillauraDetection {
    /**
     * Both maps are keyed by the attacker's UUID; recordHit and check each create missing entries,
     * and only reset removes them.
     */
    private final Map<UUID, KillauraData> dataMap = new HashMap<>();
    private final Map<UUID, List<HitRecord>> hitHistory = new HashMap<>();

    /**
     * Deviations above 15 degrees add one crosshair violation, and above 30 they add two.
     */
    private static final double MAX_CROSSHAIR_DEVIATION = 15.0; // Degrees - normal players miss sometimes
    private static final double SUSPICIOUS_DEVIATION = 30.0; // Very suspicious
    /**
     * Squared-distance margin for isHitThroughWall, so a block hit only just short of the target
     * does not count.
     */
    private static final double WALL_HIT_TOLERANCE = 0.1;
    private static final int FLAG_THRESHOLD = 5;
    /**
     * Ticks without a new violation before each counter drops by one.
     */
    private static final int DECAY_TICKS = 200;

    private static class KillauraData {
        int crosshairMisalignmentViolations = 0;
        int wallHitViolations = 0;
        int cornerHitViolations = 0;
        long lastFlagTick = 0;
        /**
         * Also advanced by the decay step, so it marks the later of the last violation and the
         * last decay.
         */
        long lastViolationTick = 0;
    }

    private static class HitRecord {
        UUID targetUUID;
        long tick;
        double crosshairDeviation;
        boolean throughWall;

        HitRecord(UUID target, long tick, double deviation, boolean wall) {
            this.targetUUID = target;
            this.tick = tick;
            this.crosshairDeviation = deviation;
            this.throughWall = wall;
        }
    }

    public void check(class_1657 player, class_310 mc) {
        if (player == mc.field_1724) return;

        UUID uuid = player.method_5667();
        dataMap.putIfAbsent(uuid, new KillauraData());
        hitHistory.putIfAbsent(uuid, new ArrayList<>());
        KillauraData data = dataMap.get(uuid);
        List<HitRecord> hits = hitHistory.get(uuid);

        // Drop old hit records
        hits.removeIf(h -> Tick.currentTick - h.tick > 20);

        // Decay violations
        if (Tick.currentTick - data.lastViolationTick > DECAY_TICKS) {
            data.crosshairMisalignmentViolations = Math.max(0, data.crosshairMisalignmentViolations - 1);
            data.wallHitViolations = Math.max(0, data.wallHitViolations - 1);
            data.cornerHitViolations = Math.max(0, data.cornerHitViolations - 1);
            data.lastViolationTick = Tick.currentTick;
        }

        int totalViolations = data.crosshairMisalignmentViolations + data.wallHitViolations + data.cornerHitViolations;

        // Counters are not reduced after a flag, so a player at five or more is re-announced every
        // 100 ticks until decay brings the total below five. Example: 3 crosshair plus 2 wall is 5
        // and flags; one decay step leaves 2 plus 1, which is 3.
        if (totalViolations >= FLAG_THRESHOLD && Tick.currentTick - data.lastFlagTick > 100) {
            mc.field_1724.method_43496(
                    class_2561.method_30163("§c[Killaura] Flagged " + player.method_5477().getString() +
                            " (Crosshair: " + data.crosshairMisalignmentViolations +
                            ", Wall: " + data.wallHitViolations +
                            ", Corner: " + data.cornerHitViolations + ")"));
            data.lastFlagTick = Tick.currentTick;
        }
    }

    /**
     * Relies on recordHit having created the hit list for this attacker; without it hits would be
     * null and add would throw.
     */
    private void checkCurrentAttack(class_1657 attacker, class_1297 target, KillauraData data, class_310 mc) {
        List<HitRecord> hits = hitHistory.get(attacker.method_5667());

        // Calculate crosshair deviation angle
        double deviation = calculateCrosshairDeviation(attacker, target);
        boolean throughWall = isHitThroughWall(attacker, target, mc);
        boolean throughCorner = isHitThroughCorner(attacker, target, mc);

        // A record's throughWall is set when either check fired, so the history does not tell the
        // two kinds apart.
        hits.add(new HitRecord(target.method_5667(), Tick.currentTick, deviation, throughWall || throughCorner));

        // Single attack check - weighted scoring
        if (deviation > SUSPICIOUS_DEVIATION) {
            // The branches exclude each other: a 40-degree miss adds 2, a 20-degree miss adds 1,
            // and 15 or less adds nothing.
            data.crosshairMisalignmentViolations += 2;
            data.lastViolationTick = Tick.currentTick;
        } else if (deviation > MAX_CROSSHAIR_DEVIATION) {
            data.crosshairMisalignmentViolations++;
            data.lastViolationTick = Tick.currentTick;
        }

        if (throughWall) {
            data.wallHitViolations++;
            data.lastViolationTick = Tick.currentTick;
        }

        if (throughCorner) {
            data.cornerHitViolations++;
            data.lastViolationTick = Tick.currentTick;
        }
    }

    // Call this when a player attacks
    public void recordHit(class_1657 attacker, class_1297 target, class_310 mc) {
        // Attacks by the local player (field_1724) are never scored.
        if (attacker == mc.field_1724) return;

        UUID uuid = attacker.method_5667();
        dataMap.putIfAbsent(uuid, new KillauraData());
        hitHistory.putIfAbsent(uuid, new ArrayList<>());

        KillauraData data = dataMap.get(uuid);

        // Check the inner attack logic
        checkCurrentAttack(attacker, target, data, mc);
    }

    /**
     * Measures from method_33571 to the target's mid-height point; dot is clamped to -1..1 so
     * rounding cannot make acos return NaN. The result runs from 0 when aimed straight at the
     * centre up to 180.
     */
    private double calculateCrosshairDeviation(class_1657 attacker, class_1297 target) {
        // Get attacker's look vector
        class_243 eyePos = attacker.method_33571();
        class_243 lookVec = attacker.method_5828(1.0F);

        // Get target's center position
        class_243 targetCenter = target.method_19538().method_1031(0, target.method_17682() / 2, 0);
        class_243 toTarget = targetCenter.method_1020(eyePos).method_1029();

        // Calculate angle between look direction and direction to target
        double dotProduct = lookVec.method_1026(toTarget);
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dotProduct))));
    }

    private boolean isHitThroughWall(class_1657 attacker, class_1297 target, class_310 mc) {
        // Raycast from attacker eyes to target
        class_243 start = attacker.method_33571();
        class_243 end = target.method_19538().method_1031(0, target.method_17682() / 2, 0);

        // Raycast from the attacker's method_33571 point to the target's mid-height point, with
        // the attacker passed as the entity context.
        class_3959 ctx = new class_3959(
                start, end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                attacker
        );

        // Counts as a wall hit only when the result type is class_240.field_1332 and its point is
        // nearer than the target by more than WALL_HIT_TOLERANCE in squared units; e.g. target at
        // 3 blocks (9) and hit at 2.9 blocks (8.41) qualifies.
        class_3965 result = mc.field_1687.method_17742(ctx);

        // If raycast hit something before reaching target, possible wallhit (squared distances)
        return result.method_17783() == class_239.class_240.field_1332 &&
                result.method_17784().method_1025(start) < end.method_1025(start) - WALL_HIT_TOLERANCE;
    }

    private boolean isHitThroughCorner(class_1657 attacker, class_1297 target, class_310 mc) {
        // Check if the line from the attacker's eyes to the target passes through solid blocks
        class_243 start = attacker.method_33571();
        class_243 end = target.method_19538().method_1031(0, target.method_17682() / 2, 0);
        class_243 direction = end.method_1020(start).method_1029();

        double distance = start.method_1022(end);
        // Samples every half block from 0.5 up to but not including the end: distance 3.2 gives
        // steps 7 and samples at 0.5 through 3.0. The start point itself is never sampled.
        int steps = (int) Math.ceil(distance * 2); // Check every half block

        for (int i = 1; i < steps; i++) {
            class_243 checkPos = start.method_1019(direction.method_1021(i * 0.5));
            // Floors each coordinate so negative positions map to the right block; a plain int
            // cast would truncate -0.5 to 0.
            class_2338 blockPos = new class_2338(
                    (int) Math.floor(checkPos.field_1352),
                    (int) Math.floor(checkPos.field_1351),
                    (int) Math.floor(checkPos.field_1350)
            );

            // The first test filters blocks; the box test then checks that the sample point lies
            // inside the box from the block's shape, shifted to blockPos, so a sample in the
            // block's cell but outside that box does not count.
            if (mc.field_1687.method_8320(blockPos).method_26228(mc.field_1687, blockPos)) {
                // Check if this block is actually in the line of sight
                class_238 blockBox = mc.field_1687.method_8320(blockPos).method_26220(mc.field_1687, blockPos)
                        .method_1107().method_996(blockPos);

                if (blockBox.method_1006(checkPos)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void reset() {
        dataMap.clear();
        hitHistory.clear();
    }

    /**
     * Returns the same total that check compares with FLAG_THRESHOLD, or 0 for an unknown UUID.
     */
    public int getViolationCount(UUID playerUUID) {
        KillauraData data = dataMap.get(playerUUID);
        if (data == null) return 0;
        return data.crosshairMisalignmentViolations + data.wallHitViolations + data.cornerHitViolations;
    }
}
