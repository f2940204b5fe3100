// Stand-in for Sodium's net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer (plain host for the ralronia mod).
package net.caffeinemc.mods.sodium.client.render;

import org.joml.*;

public class SodiumWorldRenderer {
    private static SodiumWorldRenderer instance;
    private Vector3d lastCameraPos;
    private double lastCameraPitch, lastCameraYaw;
    private float lastFogDistance;
    private Matrix4f lastProjectionMatrix;
    // Host: camera at the last scheduled terrain update; count of updates.
    public Vector3d updatedFor;
    public int terrainUpdates;

    public static void setInstance(SodiumWorldRenderer r) { instance = r; }
    public static SodiumWorldRenderer instanceNullable() { return instance; }

    public void setupTerrain(Vector3d cameraPos, double pitch, double yaw, float fogDistance, Matrix4f projection) {
        lastCameraPos = cameraPos;
        lastCameraPitch = pitch;
        lastCameraYaw = yaw;
        lastFogDistance = fogDistance;
        lastProjectionMatrix = projection;
    }

    public void scheduleTerrainUpdate() { updatedFor = lastCameraPos; terrainUpdates++; }
}
