// Stand-in for Minecraft's block state (BlockState, intermediary class_2680); Minecraft is not served here.
// Only air and solid full cubes exist.
package net.minecraft;

public class class_2680 {
    private static final class_265 FULL_CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));
    private static final class_265 EMPTY = new class_265(null);

    private final boolean solid;

    public class_2680(boolean solid) {
        this.solid = solid;
    }

    /** Whether an entity inside it would suffocate: true for a solid full cube. */
    public boolean method_26228(class_1922 world, class_2338 pos) {
        return solid;
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return solid ? FULL_CUBE : EMPTY;
    }
}
