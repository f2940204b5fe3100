// Stand-in for Iris's net.irisshaders.iris.shaderpack.properties.PackRenderTargetDirectives (plain host for the ralronia mod).
package net.irisshaders.iris.shaderpack.properties;

public class PackRenderTargetDirectives {
    public static final class RenderTargetSettings {
        private final boolean clear;

        public RenderTargetSettings(boolean clear) { this.clear = clear; }
        public boolean shouldClear() { return clear; }
    }
}
