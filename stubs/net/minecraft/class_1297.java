// Stand-in for Minecraft's entity (Entity, intermediary class_1297); Minecraft is not served here.
// A caller places, turns and moves it through the plain fields pos, yaw, pitch and velocity.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private static int lastId = 0;

    private final int id = ++lastId;
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final float width;
    private final float height;
    private final float eyeHeight;

    /** Feet position. */
    public class_243 pos = class_243.field_1353;
    public float yaw = 0;
    public float pitch = 0;
    public class_243 velocity = class_243.field_1353;

    public class_1297(String name, float width, float height, float eyeHeight) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_30163(name);
    }

    public class_243 method_19538() {
        return pos;
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public float method_17682() {
        return height;
    }

    public float method_5751() {
        return eyeHeight;
    }

    public class_243 method_33571() {
        return pos.method_1031(0, eyeHeight, 0);
    }

    /** Eye position between the last and this tick; no last position is kept, so it is the eye position. */
    public class_243 method_5836(float tickDelta) {
        return method_33571();
    }

    /** Unit look vector: yaw 0 faces +Z, yaw 90 faces -X, pitch 90 faces down. */
    public class_243 method_5828(float tickDelta) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRad);
        return new class_243(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    /** Squared distance between the feet positions. */
    public double method_5858(class_1297 other) {
        return pos.method_1025(other.pos);
    }

    /** Hitbox: width wide and height tall, standing on the feet position. */
    public class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(pos.field_1352 - half, pos.field_1351, pos.field_1350 - half,
                pos.field_1352 + half, pos.field_1351 + height, pos.field_1350 + half);
    }
}
