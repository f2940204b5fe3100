// Stand-in for Minecraft 1.21.1's BlockGetter (plain host).
package net.minecraft.world.level;

import net.minecraft.core.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.*;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Steps block by block along from..to; the first block or fluid shape (per the context) hit, else a miss at to. */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo();
        double[] s = {a.x, a.y, a.z}, d = {b.x - a.x, b.y - a.y, b.z - a.z}, dt = new double[3], t = new double[3];
        int[] c = new int[3];
        for (int i = 0; i < 3; i++) {
            c[i] = (int) Math.floor(s[i]);
            dt[i] = d[i] == 0 ? 9e9 : Math.abs(1 / d[i]);
            t[i] = d[i] == 0 ? 9e9 : (d[i] > 0 ? c[i] + 1 - s[i] : s[i] - c[i]) * dt[i];
        }
        // Even when from equals to, this stub tests the block at from, where the game returns a
        // miss at once; it also stops after 100000 steps.
        for (int n = 0; n < 100000; n++) {
            BlockPos pos = new BlockPos(c[0], c[1], c[2]);
            BlockState st = getBlockState(pos);
            BlockHitResult h = ctx.getBlockShape(st, this, pos).clip(a, b, pos), f = ctx.getFluidShape(st.getFluidState(), this, pos).clip(a, b, pos);
            if (f != null && (h == null || f.getLocation().distanceToSqr(a) < h.getLocation().distanceToSqr(a))) h = f;
            if (h != null) return h;
            int i = t[0] <= t[1] && t[0] <= t[2] ? 0 : t[1] <= t[2] ? 1 : 2;
            if (t[i] > 1) break;
            c[i] += d[i] > 0 ? 1 : -1;
            t[i] += dt[i];
        }
        Vec3 m = a.subtract(b);
        double x = Math.abs(m.x), y = Math.abs(m.y), z = Math.abs(m.z);
        Direction dir = x >= y && x >= z ? (m.x > 0 ? Direction.EAST : Direction.WEST)
                : y >= z ? (m.y > 0 ? Direction.UP : Direction.DOWN) : (m.z > 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.miss(b, dir, BlockPos.containing(b.x, b.y, b.z));
    }
}
