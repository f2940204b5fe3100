package com.ralronia.client.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Vector3d;

/**
 * Temporarily moves Sodium's world renderer to another camera position, through
 * reflection, and puts its state back afterwards.
 */
public final class SodiumCompat {
    /**
     * Null means not yet checked. The first isLoaded call fixes the answer for the rest of the
     * run.
     */
    private static Boolean loaded;
    private static boolean resolved;
    private static MethodHandle instance;
    private static MethodHandle scheduleTerrainUpdate;
    private static Field lastCameraPos;
    private static Field lastCameraPitch;
    private static Field lastCameraYaw;
    private static Field lastFogDistance;
    private static Field lastProjectionMatrix;

    private SodiumCompat() {
    }

    public static boolean isLoaded() {
        if (loaded == null)
            loaded = ModList.get() != null && ModList.get().isLoaded("sodium");
        return loaded;
    }

    /**
     * Resolved lazily instead of in a static initialiser, so a Sodium version with
     * any of this renamed or retyped fails inside {@link #beginView} rather than
     * the first time this class is touched.
     */
    private static void resolve() throws ReflectiveOperationException {
        if (resolved)
            return;
        Class<?> cls = Class.forName("net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer");
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        instance = lookup.unreflect(cls.getMethod("instanceNullable"));
        scheduleTerrainUpdate = lookup.unreflect(cls.getMethod("scheduleTerrainUpdate"));
        lastCameraPos = field(cls, "lastCameraPos", Vector3d.class);
        lastCameraPitch = field(cls, "lastCameraPitch", double.class);
        lastCameraYaw = field(cls, "lastCameraYaw", double.class);
        lastFogDistance = field(cls, "lastFogDistance", float.class);
        lastProjectionMatrix = field(cls, "lastProjectionMatrix", Matrix4f.class);
        // Set only after every lookup has succeeded, so a failure partway through is retried in
        // full on the next beginView.
        resolved = true;
    }

    private static Field field(Class<?> cls, String name, Class<?> type) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        // A field that another Sodium version retyped is rejected here as missing, so it never
        // fails later in a typed get or set.
        if (f.getType() != type)
            throw new NoSuchFieldException(name + " is " + f.getType().getName() + ", expected " + type.getName());
        f.setAccessible(true);
        return f;
    }

    /**
     * Swap Sodium's cached camera position for our viewpoint and schedule a
     * terrain update. Throws if the installed Sodium doesn't have the expected
     * shape.
     *
     * @return saved state to pass to {@link #endView}, or null if nothing was hooked.
     */
    public static Object[] beginView(Vec3 viewCamera) {
        if (!isLoaded())
            return null;
        try {
            resolve();
            Object r = instance.invoke();
            // If Sodium's renderer doesn't exist yet, there is nothing to hook. Returning null
            // makes endView a no-op.
            if (r == null)
                return null;
            // Layout read back by endView: 0 renderer, 1 position, 2 pitch (Double), 3 yaw
            // (Double), 4 fog distance (Float), 5 projection matrix. Only the position is changed
            // here, but all five are written back.
            Object[] saved = new Object[] { r, lastCameraPos.get(r), lastCameraPitch.getDouble(r),
                    lastCameraYaw.getDouble(r), lastFogDistance.getFloat(r), lastProjectionMatrix.get(r) };
            // Fake the camera pos.
            lastCameraPos.set(r, new Vector3d(viewCamera.x, viewCamera.y, viewCamera.z));
            // Runs after the position swap, so the scheduled update sees the faked camera.
            scheduleTerrainUpdate.invoke(r);
            return saved;
        } catch (Throwable t) {
            // MethodHandle.invoke declares Throwable, so everything is caught and wrapped here.
            throw new IllegalStateException("this Sodium version is not supported (" + t + ")", t);
        }
    }

    /**
     * Takes only the array returned by beginView. A non-null array means resolve already
     * succeeded, so the fields are set.
     */
    public static void endView(Object[] saved) {
        if (saved == null)
            return;
        try {
            Object r = saved[0];
            lastCameraPos.set(r, saved[1]);
            lastCameraPitch.setDouble(r, (Double) saved[2]);
            lastCameraYaw.setDouble(r, (Double) saved[3]);
            lastFogDistance.setFloat(r, (Float) saved[4]);
            lastProjectionMatrix.set(r, saved[5]);
            scheduleTerrainUpdate.invoke(r);
        } catch (Throwable t) {
            throw new IllegalStateException("could not restore Sodium's renderer state (" + t + ")", t);
        }
    }
}
