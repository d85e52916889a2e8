// Stand-in for Minecraft's client (MinecraftClient, intermediary class_310); Minecraft is not served here.
// field_1724 is the local player and field_1687 the world, both null until a world is joined.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** One client tick; Fabric API fires END_CLIENT_TICK at its end. */
    public void method_1574() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
