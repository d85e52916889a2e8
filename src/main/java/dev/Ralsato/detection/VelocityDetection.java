/*
 * Flags players who barely move horizontally right after being hit. recordHit marks a victim as
 * awaiting knockback and stamps Tick.currentTick. The next check for that player judges its
 * horizontal speed if fewer than 5 ticks have passed, then clears the wait. State is kept per UUID
 * until reset.
 */
package dev.Ralsato.detection;

import dev.Ralsato.tick.Tick;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class VelocityDetection {
    /**
     * One entry per UUID, created on the first hit or check and kept until reset.
     */
    private final Map<UUID, VelocityData> dataMap = new HashMap<>();
    private static final double MIN_VELOCITY_THRESHOLD = 0.1;
    /**
     * Violations build up across hits and are set back to zero only when a flag is sent.
     */
    private static final int FLAG_THRESHOLD = 3;

    private static class VelocityData {
        class_243 lastVelocity = class_243.field_1353;
        class_243 expectedVelocity = class_243.field_1353;
        int violations = 0;
        long lastHitTick = 0;
        long lastFlagTick = 0;
        boolean waitingForKnockback = false;
    }

    public void check(class_1657 player, class_310 mc) {
        if (player == mc.field_1724) return;

        UUID uuid = player.method_5667();
        dataMap.putIfAbsent(uuid, new VelocityData());
        VelocityData data = dataMap.get(uuid);

        class_243 currentVelocity = player.method_18798();
        
        // Only the first check after a hit is judged, even when the hit is too old.
        if (data.waitingForKnockback) {
            // se il player è stato colpito di recente
            if (Tick.currentTick - data.lastHitTick < 5) {
                // se la velocità orizzontale è sotto la soglia
                double horizontalSpeed = currentVelocity.method_37267();
                if (horizontalSpeed < MIN_VELOCITY_THRESHOLD) {
                    data.violations++;
                    
                    // Flags are more than 100 ticks apart: after a flag at tick 200, a violation
                    // at tick 290 only adds to the count.
                    if (data.violations >= FLAG_THRESHOLD && Tick.currentTick - data.lastFlagTick > 100) {
                        mc.field_1724.method_43496(class_2561.method_30163("§c[Velocity] Flagged " + player.method_5477().getString() + " (No knockback taken)"));
                        data.lastFlagTick = Tick.currentTick;
                        data.violations = 0;
                    }
                }
            }
            data.waitingForKnockback = false;
        }

        data.lastVelocity = currentVelocity;
    }

    public void recordHit(class_1657 victim) {
        // A newer hit overwrites the tick, restarting the 5-tick window.
        VelocityData data = dataMap.computeIfAbsent(victim.method_5667(), k -> new VelocityData());
        data.lastHitTick = Tick.currentTick;
        data.waitingForKnockback = true;
    }

    public void reset() {
        dataMap.clear();
    }
}
