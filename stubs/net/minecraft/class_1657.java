// Stand-in for Minecraft's player (PlayerEntity, intermediary class_1657); Minecraft is not served here.
// field_6252 (arm swinging) and creative are plain fields the caller sets.
package net.minecraft;

public class class_1657 extends class_1297 {
    public boolean field_6252 = false;
    public boolean creative = false;

    public class_1657(String name) {
        super(name, 0.6F, 1.8F, 1.62F);
    }

    public boolean method_7337() {
        return creative;
    }
}
