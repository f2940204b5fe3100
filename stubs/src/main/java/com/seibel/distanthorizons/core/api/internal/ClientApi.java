// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.api.internal.ClientApi (plain host for the ralronia mod).
package com.seibel.distanthorizons.core.api.internal;

import org.joml.Matrix4f;

public class ClientApi {
    public static final RenderState RENDER_STATE = new RenderState();

    public static class RenderState {
        public Matrix4f mcModelViewMatrix, mcProjectionMatrix;
        public float partialTicks;
        public Object clientLevelWrapper;
    }
}
