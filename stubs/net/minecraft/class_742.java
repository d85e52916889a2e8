// Stand-in for Minecraft's client-side player (AbstractClientPlayerEntity, intermediary class_742); Minecraft is
// not served here. Other players in the world are of this class.
package net.minecraft;

public class class_742 extends class_1657 {
    public class_742(String name) {
        super(name);
    }
}
