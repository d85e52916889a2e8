package dev.Ralsato;

import dev.Ralsato.detection.AimbotDetection;
import dev.Ralsato.detection.KillauraDetection;
import dev.Ralsato.detection.ReachDetection;
import dev.Ralsato.detection.VelocityDetection;
import dev.Ralsato.tick.Tick;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

/**
 * Client entrypoint: holds one instance of each detection and drives them from the end of each client tick.
 */
public class Security implements ClientModInitializer {
    public static final AimbotDetection AIMBOT = new AimbotDetection();
    public static final KillauraDetection KILLAURA = new KillauraDetection();
    public static final ReachDetection REACH = new ReachDetection();
    public static final VelocityDetection VELOCITY = new VelocityDetection();

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(Security::onEndTick);
    }

    private static void onEndTick(class_310 client) {
        // No world or no player means the client has left the world: drop all state.
        if (client.field_1687 == null || client.field_1724 == null) {
            AIMBOT.reset();
            KILLAURA.reset();
            REACH.reset();
            VELOCITY.reset();
            return;
        }

        Tick.currentTick++;
        if (!Tick.enabled || Tick.currentTick % Tick.tickCheck != 0) return;

        for (class_1657 player : client.field_1687.method_18456()) {
            AIMBOT.check(player, client);
            KILLAURA.check(player, client);
            REACH.check(player, client);
            VELOCITY.check(player, client);
        }
        REACH.cleanup();
    }

    /**
     * Called by the damage packet hook with the damaged entity and the one that caused it, which may be null.
     */
    public static void onDamage(class_1297 attacker, class_1297 victim, class_310 client) {
        if (!Tick.enabled) return;
        if (attacker instanceof class_1657 hitter) KILLAURA.recordHit(hitter, victim, client);
        if (victim instanceof class_1657 hurt) VELOCITY.recordHit(hurt);
    }
}
