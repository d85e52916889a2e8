// Stand-in for Minecraft's axis-aligned box (Box, intermediary class_238); Minecraft is not served here.
package net.minecraft;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.field_1323 = Math.min(minX, maxX);
        this.field_1322 = Math.min(minY, maxY);
        this.field_1321 = Math.min(minZ, maxZ);
        this.field_1320 = Math.max(minX, maxX);
        this.field_1325 = Math.max(minY, maxY);
        this.field_1324 = Math.max(minZ, maxZ);
    }

    /** This box moved by a block position. */
    public class_238 method_996(class_2338 pos) {
        return new class_238(field_1323 + pos.method_10263(), field_1322 + pos.method_10264(), field_1321 + pos.method_10260(),
                field_1320 + pos.method_10263(), field_1325 + pos.method_10264(), field_1324 + pos.method_10260());
    }

    /** Min edges inclusive, max edges exclusive. */
    public boolean method_1006(class_243 point) {
        return point.field_1352 >= field_1323 && point.field_1352 < field_1320
                && point.field_1351 >= field_1322 && point.field_1351 < field_1325
                && point.field_1350 >= field_1321 && point.field_1350 < field_1324;
    }
}
