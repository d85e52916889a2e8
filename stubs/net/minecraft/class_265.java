// Stand-in for Minecraft's voxel shape (VoxelShape, intermediary class_265); Minecraft is not served here.
// Either empty (null box) or one box in block-local coordinates.
package net.minecraft;

public class class_265 {
    private final class_238 box;

    public class_265(class_238 box) {
        this.box = box;
    }

    public class_238 method_1107() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape");
        return box;
    }
}
