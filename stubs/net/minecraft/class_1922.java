// Stand-in for Minecraft's block view (BlockView, intermediary class_1922); Minecraft is not served here.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    /**
     * Walks the blocks the segment crosses, in order from the start, and stops at the first solid one: BLOCK with
     * the point where the segment enters it, else MISS with the end point.
     */
    default class_3965 method_17742(class_3959 context) {
        class_243 start = context.method_17750();
        class_243 delta = context.method_17747().method_1020(start);
        double[] from = {start.field_1352, start.field_1351, start.field_1350};
        double[] d = {delta.field_1352, delta.field_1351, delta.field_1350};
        int[] block = new int[3];
        double[] next = new double[3];
        double[] across = new double[3];
        for (int a = 0; a < 3; a++) {
            block[a] = (int) Math.floor(from[a]);
            // Fraction of the segment at which it leaves the current block on this axis, and per whole block.
            double boundary = d[a] > 0 ? block[a] + 1 : block[a];
            next[a] = d[a] == 0 ? Double.POSITIVE_INFINITY : (boundary - from[a]) / d[a];
            across[a] = d[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[a]);
        }
        double t = 0;
        while (t <= 1) {
            class_2338 pos = new class_2338(block[0], block[1], block[2]);
            if (method_8320(pos).method_26228(this, pos)) {
                return new class_3965(start.method_1019(delta.method_1021(t)), false);
            }
            int a = next[0] <= next[1] ? (next[0] <= next[2] ? 0 : 2) : (next[1] <= next[2] ? 1 : 2);
            t = next[a];
            next[a] += across[a];
            block[a] += d[a] > 0 ? 1 : -1;
        }
        return new class_3965(context.method_17747(), true);
    }
}
