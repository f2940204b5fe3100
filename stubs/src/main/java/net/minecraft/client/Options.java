// Stand-in for Minecraft 1.21.1's Options (plain host, not the real game).
package net.minecraft.client;

import java.io.File;
import java.util.List;
import com.mojang.blaze3d.platform.InputConstants;

/**
 * Only three key mappings and a few options exist, and none are read from or saved to an options
 * file in gameDirectory. The camera type cannot change, as there is no setCameraType as in the
 * game.
 */
public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
    public KeyMapping[] keyMappings = {keyAttack, keyUse, keyPickItem};
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", new OptionInstance.IntRange(30, 110), 70, v -> { });
    private final OptionInstance<Boolean> bobView = OptionInstance.createBoolean("options.viewBobbing", true);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>("options.graphics",
            new OptionInstance.Enum<>(List.of(GraphicsStatus.values())), GraphicsStatus.FANCY, v -> { });
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("options.renderClouds",
            new OptionInstance.Enum<>(List.of(CloudStatus.values())), CloudStatus.FANCY, v -> { });
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", new OptionInstance.IntRange(2, 32), 12, v -> { });
    private final OptionInstance<Integer> guiScale;
    private final OptionInstance<Double> sensitivity = new OptionInstance<>("options.sensitivity", v -> java.util.Optional.of(v).filter(d -> d >= 0 && d <= 1), 0.5, v -> { });

    public Options(Minecraft minecraft, File gameDirectory) {
        guiScale = new OptionInstance<>("options.guiScale", new OptionInstance.IntRange(0, 8), 0, v -> minecraft.resizeDisplay());
    }

    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Boolean> bobView() { return bobView; }
    public OptionInstance<GraphicsStatus> graphicsMode() { return graphicsMode; }
    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }
    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> guiScale() { return guiScale; }
    public OptionInstance<Double> sensitivity() { return sensitivity; }
    public int getEffectiveRenderDistance() { return renderDistance.get(); }
    public CameraType getCameraType() { return cameraType; }
}
