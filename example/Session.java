// The host's part, played here because Minecraft is not served: a stand-in client joins a world with a few
// players, the mod is started through the stand-in loader as Fabric starts it, and a short session of ticks,
// turns, swings, velocities and damage packets runs. The stand-in local player prints each chat line the mod posts.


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

public class Session {
    public static void main(String[] args) throws Exception {
        class_310 client = new class_310();
        StandInLoader.start();

        class_638 world = new class_638();
        client.field_1687 = world;
        client.field_1724 = join(world, new class_746("Me"), -40, 0);
        // Snapper fights Target and turns 120 degrees between every two ticks.
        class_742 snapper = join(world, new class_742("Snapper"), 0, 10);
        join(world, new class_742("Target"), 3, 10);
        // Aura faces away from Dummy and hits it through a wall.
        class_742 aura = join(world, new class_742("Aura"), 0, 30);
        class_742 dummy = join(world, new class_742("Dummy"), 4, 30);
        world.blocks.put(new class_2338(2, 1, 30), new class_2680(true));
        aura.yaw = 90;
        // Reacher hits Tank from 7 blocks away; Tank takes no knockback.
        class_742 reacher = join(world, new class_742("Reacher"), 40, 0);
        class_742 tank = join(world, new class_742("Tank"), 47, 0);
        reacher.yaw = -90;

        class_634 network = new class_634();
        for (int tick = 0; tick < 400; tick++) {
            snapper.field_6252 = true;
            snapper.yaw = tick % 2 == 0 ? 10 : 130;
            // A swing lasts 6 ticks; one starts every 12.
            aura.field_6252 = reacher.field_6252 = tick % 12 < 6;
            if (tick % 12 == 0) {
                network.method_49034(damage(dummy, aura));
                dummy.velocity = new class_243(-0.4, 0.36, 0);
                network.method_49034(damage(tank, reacher));
            }
            client.method_1574();
        }
    }

    private static <T extends class_1297> T join(class_638 world, T player, double x, double z) {
        player.pos = new class_243(x, 0, z + 0.5);
        world.entities.add(player);
        return player;
    }

    private static class_8143 damage(class_1297 victim, class_1297 attacker) {
        return new class_8143(victim.method_5628(), attacker.method_5628());
    }
}
