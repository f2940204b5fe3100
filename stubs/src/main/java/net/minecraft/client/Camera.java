// Stand-in for Minecraft 1.21.1's Camera (not the real game).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Places the view at the entity's eye and turns it by the entity's view angles. The level argument
 * is never read, unlike Minecraft, whose detached camera uses the level to stop short of blocks.
 */
public class Camera {
    private boolean detached;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0, 0, -1);
    private float xRot, yRot, partialTickTime;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        this.partialTickTime = partialTick;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
        if (detached) {
            if (thirdPersonReverse) setRotation(yRot + 180.0F, -xRot);
            setPosition(position.add(-forwards.x * 4.0, -forwards.y * 4.0, -forwards.z * 4.0)); // 4 blocks back, no block clip
        }
    }

    protected void setRotation(float yRot, float xRot) { setRotation(yRot, xRot, 0.0F); }

    protected void setRotation(float yRot, float xRot, float roll) {
        this.xRot = xRot;
        this.yRot = yRot;
        float r = (float) (Math.PI / 180.0);
        rotation.rotationYXZ((float) Math.PI - yRot * r, -xRot * r, -roll * r);
        forwards.set(0, 0, -1).rotate(rotation);
    }

    protected void setPosition(Vec3 pos) { position = pos; }
    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
    public Vector3f getLookVector() { return forwards; }
    public float getPartialTickTime() { return partialTickTime; }
}
