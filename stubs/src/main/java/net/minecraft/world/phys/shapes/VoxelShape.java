// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.*;
import net.minecraft.world.phys.*;

public class VoxelShape {
    private final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }
    /** First entry of from..to into the shape placed at pos, or null; a start inside (nudged 0.001 toward to) is an inside hit there, facing against the motion. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 d = to.subtract(from), in = from.add(d.scale(0.001)), r = in.subtract(Vec3.atLowerCornerOf(pos));
        double x = Math.abs(d.x), y = Math.abs(d.y), z = Math.abs(d.z);
        for (AABB b : boxes)
            if (b.intersects(new AABB(r, r))) return new BlockHitResult(in, x >= y && x >= z ? (d.x > 0 ? Direction.WEST : Direction.EAST)
                    : y >= z ? (d.y > 0 ? Direction.DOWN : Direction.UP) : (d.z > 0 ? Direction.NORTH : Direction.SOUTH), pos, true);
        return AABB.clip(boxes, from, to, pos);
    }
}
