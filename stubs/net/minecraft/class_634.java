// Stand-in for Minecraft's play network handler (ClientPlayNetworkHandler, intermediary class_634); Minecraft is not
// served here.
package net.minecraft;

import net.fabricmc.loader.StandInLoader;

public class class_634 {
    /** Handles an entity damage packet; the stand-in's body only runs the mixin handlers injected into it. */
    public void method_49034(class_8143 packet) {
        StandInLoader.inject(this, "method_49034", packet);
    }
}
