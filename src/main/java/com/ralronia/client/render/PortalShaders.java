/*
 * Builds the three portal shaders during shader registration and stores each in a static field
 * through the registration callback; PortalRenderer reads these fields. Each vertex format must
 * match the buffers built for it: POSITION_TEX for fancy, POSITION_TEX_COLOR for tex, POSITION for
 * view.
 */
package com.ralronia.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.ralronia.RalroNia;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/** Portal shader instances, registered with the client. */
public final class PortalShaders {

    /** Fancy animated rim shader. */
    public static ShaderInstance fancy;
    /** Textured, vertex-coloured quad shader. */
    public static ShaderInstance tex;
    /** Portal view shader. */
    public static ShaderInstance view;

    public static void register(RegisterShadersEvent event) {
        // One try covers all three loads, so an IOException leaves the failing shader's field, and
        // those after it, null; PortalRenderer checks fancy and view for null.
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(), RalroNia.id("portal_fancy"),
                    DefaultVertexFormat.POSITION_TEX), s -> fancy = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(), RalroNia.id("portal_tex"),
                    DefaultVertexFormat.POSITION_TEX_COLOR), s -> tex = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(), RalroNia.id("portal_view"),
                    DefaultVertexFormat.POSITION), s -> view = s);
        } catch (IOException e) {
            RalroNia.LOGGER.error("Failed to load portal shaders", e);
        }
    }

    private PortalShaders() {}
}
