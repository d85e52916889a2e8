/*
 * Estimates how far other players reach when they swing and posts a chat message to the local
 * player when violations pile up. check watches the flag field_6252 per UUID, and on its
 * false-to-true edge checkReach picks the nearest entity, measured from the attacker's eye point
 * to the closest point of that entity's box. A distance above 5.0 blocks adds a violation and
 * updates the largest distance seen; five or more violations flag, at most once per 200 ticks.
 * Violations decay only when calls are over 100 ticks apart, and cleanup drops records idle for
 * over 6000 ticks.
 */
package dev.Ralsato.detection;

import dev.Ralsato.tick.Tick;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class ReachDetection {
    private final Map<UUID, ReachData> dataMap = new HashMap<>();

    /**
     * MAX_REACH and MAX_REACH_CREATIVE are equal, so the threshold in checkReach is 3.5 + 1.5 =
     * 5.0 in both cases.
     */
    private static final double MAX_REACH = 3.5;
    private static final double MAX_REACH_CREATIVE = 3.5;
    private static final double LENIENCY = 1.5;
    private static final int FLAG_THRESHOLD = 5;
    private static final int COOLDOWN_TICKS = 200;

    private static class ReachData {
        int violations = 0;
        double maxReachDetected = 0;
        long lastFlagTick = 0;
        long lastCheckTick = 0;
        /**
         * Previous call's swing flag, used to act only on the rising edge.
         */
        boolean wasSwinging = false;
    }

    public void check(class_1657 player, class_310 mc) {
        if (player == null || mc.field_1724 == null) return;

        // Skip if it's our own player
        if (player == mc.field_1724) return;

        UUID uuid = player.method_5667();
        ReachData data = dataMap.computeIfAbsent(uuid, k -> new ReachData());

        // Decay violations over time
        if (Tick.currentTick - data.lastCheckTick > 100 && data.violations > 0) {
            data.violations = Math.max(0, data.violations - 1);
        }

        // Check when they swing (attack action)
        boolean isSwinging = player.field_6252;

        // Scores once per swing start; a flag that stays true across calls is checked only on the
        // first of them.
        if (isSwinging && !data.wasSwinging) {
            checkReach(player, mc, data);
        }

        data.wasSwinging = isSwinging;
        data.lastCheckTick = Tick.currentTick;
    }

    private void checkReach(class_1657 attacker, class_310 mc, ReachData data) {
        if (mc.field_1687 == null) return;

        class_1297 closestTarget = null;
        double closestDistance = Double.MAX_VALUE;

        // Find the closest entity the attacker could be targeting
        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (entity == attacker) continue;
            // Skips entities whose method_5858 value exceeds 100, which is 10 blocks squared,
            // before doing the box math.
            if (entity.method_5858(attacker) > 100) continue; // Quick filter

            // Any entity type qualifies, not only players, so the nearest box of any kind decides
            // the distance.
            double distance = calculateReachDistance(attacker, entity);
            if (distance < closestDistance) {
                closestDistance = distance;
                closestTarget = entity;
            }
        }

        if (closestTarget == null) return;

        double maxAllowed = attacker.method_7337() ? MAX_REACH_CREATIVE : MAX_REACH;
        double threshold = maxAllowed + LENIENCY;

        // Example: a closest box point 5.3 blocks away exceeds 5.0 and adds a violation; 4.9 does
        // not.
        if (closestDistance > threshold) {
            data.violations++;
            data.maxReachDetected = Math.max(data.maxReachDetected, closestDistance);

            // The counter is not reduced after a flag, so further violations can re-flag every 200
            // ticks.
            if (data.violations >= FLAG_THRESHOLD && Tick.currentTick - data.lastFlagTick > COOLDOWN_TICKS) {
                mc.field_1724.method_43496(
                        class_2561.method_30163("§c[Reach] §f" + attacker.method_5477().getString() +
                                " §7| Distance: §c" + String.format("%.2f", closestDistance) +
                                " §7| Max: §c" + String.format("%.2f", data.maxReachDetected) +
                                " §7| VL: §c" + data.violations));
                data.lastFlagTick = Tick.currentTick;
            }
        }
    }

    /**
     * The eye point adds method_5751 to the feet height, and each axis is clamped into the target
     * box to find the nearest box point, giving 0 when the eye is inside. Example: eye x 0, box x
     * 4.7..5.3, y and z inside the box: distance 4.7.
     */
    private double calculateReachDistance(class_1657 attacker, class_1297 target) {
        // Get attacker's eye position (standing eye height)
        double eyeX = attacker.method_23317();
        double eyeY = attacker.method_23318() + attacker.method_5751();
        double eyeZ = attacker.method_23321();

        // Get target's hitbox bounds
        class_238 targetBox = target.method_5829();

        // Find the closest point on the target's hitbox to the attacker's eyes
        double closestX = clamp(eyeX, targetBox.field_1323, targetBox.field_1320);
        double closestY = clamp(eyeY, targetBox.field_1322, targetBox.field_1325);
        double closestZ = clamp(eyeZ, targetBox.field_1321, targetBox.field_1324);

        // Calculate distance to closest point
        double dx = eyeX - closestX;
        double dy = eyeY - closestY;
        double dz = eyeZ - closestZ;

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(value, max));
    }

    public void reset() {
        dataMap.clear();
    }

    public void reset(UUID uuid) {
        dataMap.remove(uuid);
    }

    /**
     * Removes players whose last check call is more than 6000 ticks old; reset clears every entry
     * regardless of age.
     */
    public void cleanup() {
        long currentTick = Tick.currentTick;
        dataMap.entrySet().removeIf(entry -> {
            ReachData data = entry.getValue();
            return currentTick - data.lastCheckTick > 6000;
        });
    }
}
