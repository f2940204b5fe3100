// Stand-in for Iris's net.irisshaders.iris.targets.RenderTargets (plain host for the ralronia mod).
package net.irisshaders.iris.targets;

import java.util.Map;
import net.irisshaders.iris.shaderpack.properties.PackRenderTargetDirectives.RenderTargetSettings;

/**
 * Wraps a given array and settings map, whereas Iris builds the targets itself.
 */
public class RenderTargets {
    private final RenderTarget[] targets;
    private final Map<Integer, RenderTargetSettings> targetSettingsMap;

    public RenderTargets(RenderTarget[] targets, Map<Integer, RenderTargetSettings> settings) {
        this.targets = targets;
        this.targetSettingsMap = settings;
    }

    public RenderTarget get(int index) { return targets[index]; }
}
