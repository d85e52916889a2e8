/*
 * Scores another player's rotation changes for aimbot-like behaviour and posts a chat message to
 * the local player once counters pass a threshold. Each call to check reads the observed player's
 * yaw and pitch and compares them with the values stored from the previous call in a per-UUID
 * AimbotData record. Scoring runs only while the player counts as in combat or was in combat on
 * the previous call. Two counters drive flagging: snapViolations, raised by large jumps and by
 * long runs of near-identical yaw steps, and perfectLockCount, raised by small steady turns that
 * end under half a degree off the same nearest player. Counters decay outside combat and are cut
 * after each flag, with the shared Tick.currentTick clock timing decay and the flag cooldown.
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
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;

public class AimbotDetection {
    /**
     * Per-player state keyed by the UUID from method_5667; entries are created lazily in check and
     * removed only by the reset methods.
     */
    private final Map<UUID, AimbotData> dataMap = new HashMap<>();

    /**
     * Yaw jump in degrees per call above which a turn counts as a snap; pitch uses a fixed 45 in
     * check instead.
     */
    private static final double SNAP_THRESHOLD = 90.0;
    /**
     * Angle in degrees between lookVec and the target direction below which a small tracked turn
     * counts as a perfect lock.
     */
    private static final double PERFECT_LOCK_THRESHOLD = 0.5;
    private static final int SUSPICIOUS_LOCKS = 8;
    private static final int FLAG_THRESHOLD = 3;
    /**
     * Used squared (64) against the method_5858 result by isInCombat and findNearestTarget.
     */
    private static final double COMBAT_RANGE = 8.0;

    private static class AimbotData {
        /**
         * Zero for both angles doubles as the "no previous sample" marker in check.
         */
        float lastYaw = 0;
        float lastPitch = 0;
        int snapViolations = 0;
        int perfectLockCount = 0;
        long lastFlagTick = 0;
        long lastCombatTick = 0;
        boolean wasInCombat = false;
        /**
         * Sliding window of at most 30 samples, oldest first, read by countRoboticMovements.
         */
        List<RotationChange> recentRotations = new ArrayList<>();
        /**
         * Nearest player from the previous in-combat call, or null; a lock is scored only when the
         * same entity is nearest twice in a row.
         */
        class_1297 lastTarget = null;
    }

    private static class RotationChange {
        float yawChange;
        float pitchChange;
        boolean wasCombat;
        long tick;

        RotationChange(float yaw, float pitch, boolean combat, long tick) {
            this.yawChange = yaw;
            this.pitchChange = pitch;
            this.wasCombat = combat;
            this.tick = tick;
        }
    }

    /**
     * Deltas are measured between consecutive calls for the same UUID, so every threshold below is
     * per call, not per unit of time.
     */
    public void check(class_1657 player, class_310 mc) {
        if (player == null || mc.field_1724 == null || mc.field_1687 == null) return;

        // Skip if it's our own player
        if (player == mc.field_1724) return;

        UUID uuid = player.method_5667();
        dataMap.putIfAbsent(uuid, new AimbotData());
        AimbotData data = dataMap.get(uuid);

        // Check if player is in combat
        boolean inCombat = isInCombat(player, mc);

        // Decay violations slowly when not in combat
        if (!inCombat && Tick.currentTick - data.lastCombatTick > 100) {
            // Runs on every out-of-combat call once 100 ticks have passed since lastCombatTick,
            // and lastCombatTick does not move here, so both counters fall by one per call from
            // then on rather than once per 100 ticks.
            if (data.snapViolations > 0) data.snapViolations--;
            if (data.perfectLockCount > 0) data.perfectLockCount--;
        }

        // If not in combat and wasn't in combat recently, just update data
        if (!inCombat && !data.wasInCombat) {
            // Keeps the baseline current while idle, so the first combat call measures a single
            // step of rotation.
            data.lastYaw = player.method_36454();
            data.lastPitch = player.method_36455();
            data.wasInCombat = false;
            return;
        }

        float currentYaw = player.method_36454();
        float currentPitch = player.method_36455();

        // Skip detection if we don't have previous data
        if (data.lastYaw == 0 && data.lastPitch == 0) {
            // Also taken when the real yaw and pitch are both exactly 0, which just re-stores them
            // and skips scoring for that call.
            data.lastYaw = currentYaw;
            data.lastPitch = currentPitch;
            data.wasInCombat = inCombat;
            return;
        }

        // Yaw wraps around, so it goes through angleDifference; pitch is used raw.
        float yawChange = Math.abs(angleDifference(currentYaw, data.lastYaw));
        float pitchChange = Math.abs(currentPitch - data.lastPitch);

        // Track rotation pattern
        data.recentRotations.add(new RotationChange(yawChange, pitchChange, inCombat, Tick.currentTick));
        // Drops the oldest sample so the window holds the last 30 calls that reached this point,
        // in combat or not.
        if (data.recentRotations.size() > 30) {
            data.recentRotations.remove(0);
        }

        // Check for snap aim (large instant rotation changes during combat)
        if (inCombat) {
            data.lastCombatTick = Tick.currentTick;

            // Requires the previous call to be in combat as well, so the turn made while entering
            // combat never counts as a snap. Example: yaw 350 to 10 gives yawChange 20, no snap;
            // yaw 0 to 120 gives 120, a snap.
            if ((yawChange > SNAP_THRESHOLD || pitchChange > 45) && data.wasInCombat) {
                data.snapViolations++;
            }

            // Check for perfect aim on consistent targets
            class_1297 nearestTarget = findNearestTarget(player, mc);
            // Scored only when the nearest player matches the previous call's target, so switching
            // targets never adds a lock.
            if (nearestTarget != null && nearestTarget == data.lastTarget) {
                if (isAimingAtTarget(player, nearestTarget)) {
                    // Calculate how close we are to being "perfectly" aimed
                    float aimAccuracy = calculateAimAccuracy(player, nearestTarget);

                    // Check if movement is too smooth/mechanical (aimbot-like)
                    if (yawChange > 0.5 && yawChange < 5.0) {
                        // Only turns strictly between 0.5 and 5 degrees are scored, so standing
                        // still or large swings leave perfectLockCount alone; within that band,
                        // ending under 0.5 degrees off target adds one and anything else removes
                        // one, never going below zero.
                        if (aimAccuracy < PERFECT_LOCK_THRESHOLD) {
                            data.perfectLockCount++;
                        } else {
                            data.perfectLockCount = Math.max(0, data.perfectLockCount - 1);
                        }
                    }
                }
            }

            // Stored even when null, so having no nearby player breaks the same-target chain.
            data.lastTarget = nearestTarget;

            // Check for robotic movement pattern (too consistent)
            if (data.recentRotations.size() >= 20) {
                int roboticMovements = countRoboticMovements(data.recentRotations);
                // Adds a snap violation on every combat call while more than 15 pairs in the
                // window look robotic, so a sustained pattern reaches FLAG_THRESHOLD within three
                // calls.
                if (roboticMovements > 15) {
                    data.snapViolations++;
                }
            }

            // Flag if violations exceed threshold
            if ((data.snapViolations >= FLAG_THRESHOLD || data.perfectLockCount >= SUSPICIOUS_LOCKS) &&
                    Tick.currentTick - data.lastFlagTick > 300) {
                // Posted to the local player's chat, at most once per 300 ticks for each observed
                // player.
                mc.field_1724.method_43496(
                        class_2561.method_30163("§c[Aimbot] §f" + player.method_5477().getString() +
                                " §7| Snaps: §c" + data.snapViolations +
                                " §7| Locks: §c" + data.perfectLockCount));
                data.lastFlagTick = Tick.currentTick;

                // Reduce counters to prevent spam
                data.snapViolations = Math.max(0, data.snapViolations - 2);
                // Cuts counters after a flag instead of zeroing them: snaps 3 become 1 and locks 8
                // become 4, so renewed behaviour can re-flag soon after the cooldown ends.
                data.perfectLockCount = Math.max(0, data.perfectLockCount - 4);
            }
        }

        data.lastYaw = currentYaw;
        data.lastPitch = currentPitch;
        data.wasInCombat = inCombat;
    }

    /**
     * Needs both the flag field_6252 set on the observed player and some other class_1657 entity
     * within squared distance 64.
     */
    private boolean isInCombat(class_1657 player, class_310 mc) {
        // Check if player is swinging their arm
        if (!player.field_6252) return false;

        // Check if near another player
        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (entity == player) continue;
            if (entity instanceof class_1657) {
                double distance = entity.method_5858(player);
                if (distance < COMBAT_RANGE * COMBAT_RANGE) { // 8 block radius
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the closest other class_1657 entity strictly inside squared distance 64, or null if
     * none; on a tie the first one met in iteration order stays.
     */
    private class_1297 findNearestTarget(class_1657 player, class_310 mc) {
        class_1297 nearest = null;
        double closestDist = COMBAT_RANGE * COMBAT_RANGE;

        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (entity == player) continue;
            if (!(entity instanceof class_1657)) continue;

            double dist = entity.method_5858(player);
            if (dist < closestDist) {
                closestDist = dist;
                nearest = entity;
            }
        }

        return nearest;
    }

    /**
     * Compares lookVec with the unit direction from eyePos to the target's mid-height point; a dot
     * product above 0.98 means an angle under about 11.5 degrees, since acos(0.98) is about 11.48.
     */
    private boolean isAimingAtTarget(class_1657 player, class_1297 target) {
        // Calculate if we're looking directly at the target
        class_243 eyePos = player.method_5836(1.0F);
        class_243 targetPos = target.method_19538().method_1031(0, target.method_17682() / 2, 0);
        class_243 direction = targetPos.method_1020(eyePos).method_1029();

        class_243 lookVec = player.method_5828(1.0F);
        double dot = lookVec.method_1026(direction);

        // Within ~11 degrees
        return dot > 0.98;
    }

    /**
     * Same geometry as isAimingAtTarget but returns the angle itself; dot is bounded to -1..1 by
     * class_3532.method_15350 before acos, which would give NaN for values outside that range.
     */
    private float calculateAimAccuracy(class_1657 player, class_1297 target) {
        // Returns angle in degrees from perfect aim
        class_243 eyePos = player.method_5836(1.0F);
        class_243 targetPos = target.method_19538().method_1031(0, target.method_17682() / 2, 0);
        class_243 direction = targetPos.method_1020(eyePos).method_1029();

        class_243 lookVec = player.method_5828(1.0F);
        double dot = lookVec.method_1026(direction);

        // Convert to degrees
        return (float) Math.toDegrees(Math.acos(class_3532.method_15350(dot, -1.0, 1.0)));
    }

    /**
     * Counts consecutive pairs whose yaw steps differ by under 0.1 degree while the later step
     * exceeds 0.5 and was taken in combat. Example: steps 2.00 then 2.05 count, 2.0 then 2.3 do
     * not. A full 30-sample window yields at most 29.
     */
    private int countRoboticMovements(List<RotationChange> rotations) {
        int robotic = 0;

        for (int i = 1; i < rotations.size(); i++) {
            RotationChange curr = rotations.get(i);
            RotationChange prev = rotations.get(i - 1);

            if (!curr.wasCombat) continue;

            // Check for unnaturally smooth or linear movements
            float yawDiff = Math.abs(curr.yawChange - prev.yawChange);

            // Mechanical smoothing produces very similar consecutive changes
            if (yawDiff < 0.1 && curr.yawChange > 0.5) {
                robotic++;
            }
        }

        return robotic;
    }

    /**
     * Wraps the difference into -180..180 so crossing the 0/360 seam reads as a short turn: 10
     * minus 350 gives -340, then adding 360 gives 20.
     */
    private float angleDifference(float angle1, float angle2) {
        float diff = angle1 - angle2;
        while (diff > 180) diff -= 360;
        while (diff < -180) diff += 360;
        return diff;
    }

    public void reset() {
        dataMap.clear();
    }

    /**
     * Drops one player's state; their next check starts from a fresh record with no baseline.
     */
    public void reset(UUID uuid) {
        dataMap.remove(uuid);
    }
}
