// Stand-in for Minecraft 1.21.1.
package net.minecraft.world.phys;

import java.util.*;
import net.minecraft.core.*;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }
    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }
    public double getSize() { return (getXsize() + getYsize() + getZsize()) / 3; }
    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public AABB move(double x, double y, double z) { return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z); }
    public AABB inflate(double d) { return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z), maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }
    public boolean intersects(AABB o) { return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ; }
    /** Where from..to first enters the box (empty if it misses or starts inside). */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) { BlockHitResult h = clip(List.of(this), from, to, BlockPos.ZERO); return Optional.ofNullable(h == null ? null : h.getLocation()); }
    /** Nearest entry of from..to into the boxes (relative to pos), or null. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] s = {from.x - pos.getX(), from.y - pos.getY(), from.z - pos.getZ()}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        Direction[] neg = {Direction.WEST, Direction.DOWN, Direction.NORTH};
        double best = 2;
        Direction face = null;
        for (AABB b : boxes) {
            double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
            double in = -1, out = 2;
            Direction f = null;
            for (int a = 0; a < 3; a++) {
                double t1 = (lo[a] - s[a]) / d[a], t2 = (hi[a] - s[a]) / d[a];
                if (d[a] == 0) { if (s[a] < lo[a] || s[a] > hi[a]) out = -2; }
                else if (Math.min(t1, t2) > in) { in = Math.min(t1, t2); f = d[a] > 0 ? neg[a] : neg[a].getOpposite(); }
                if (d[a] != 0) out = Math.min(out, Math.max(t1, t2));
            }
            // A segment that starts or ends exactly on a face counts as a hit here (0 <= in <= 1),
            // whereas the game takes only entry points strictly between start and end and allows a
            // small tolerance on the other two axes.
            if (f != null && in >= 0 && in <= Math.min(1, out) && in < best) { best = in; face = f; }
        }
        return face == null ? null : new BlockHitResult(from.add(d[0] * best, d[1] * best, d[2] * best), face, pos, false);
    }
}
