// Stand-in for Iris's net.irisshaders.iris.pipeline.IrisRenderingPipeline (plain host for the ralronia mod).
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.compat.dh.DHCompat;
import net.irisshaders.iris.targets.RenderTargets;

/**
 * Only stores what it is given, whereas Iris builds these parts from the shader pack.
 */
public class IrisRenderingPipeline {
    private final RenderTargets renderTargets;
    private final DHCompat dhCompat;

    public IrisRenderingPipeline(RenderTargets renderTargets, DHCompat dhCompat) {
        this.renderTargets = renderTargets;
        this.dhCompat = dhCompat;
    }

    public DHCompat getDHCompat() { return dhCompat; }
}
