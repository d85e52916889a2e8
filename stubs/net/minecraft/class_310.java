// Stand-in for Minecraft's client (MinecraftClient, intermediary class_310); Minecraft is not served here.
// field_1724 is the local player and field_1687 the world, both null until a world is joined.
package net.minecraft;

public class class_310 {
    public class_746 field_1724;
    public class_638 field_1687;
}
