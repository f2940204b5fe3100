// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ProjectileUtil (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.*;

public final class ProjectileUtil {
    private ProjectileUtil() { }

    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            // Not grown by the entity's pick radius, as it is in the real method.
            AABB b = e.getBoundingBox();
            if (from.x >= b.minX && from.x <= b.maxX && from.y >= b.minY && from.y <= b.maxY && from.z >= b.minZ && from.z <= b.maxZ) {
                if (best >= 0) { hit = e; at = from; best = 0; }
                continue;
            }
            Optional<Vec3> p = b.clip(from, to);
            if (p.isPresent()) {
                double d = from.distanceToSqr(p.get());
                if (d < best || best == 0) { hit = e; at = p.get(); best = d; }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
}
