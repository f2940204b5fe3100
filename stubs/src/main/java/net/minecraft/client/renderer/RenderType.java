// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.RenderType (plain host for the ralronia mod).
package net.minecraft.client.renderer;

import static com.mojang.blaze3d.systems.RenderSystem.*;

import com.mojang.blaze3d.platform.GlStateManager.DestFactor;
import com.mojang.blaze3d.platform.GlStateManager.SourceFactor;
import com.mojang.blaze3d.vertex.*;
import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private final String name;
    private final VertexFormat format;
    // Host: texture (null: none), blend (0 off, 1 translucent, 2 additive, 3 src alpha + one), culling, depth writes.
    public final ResourceLocation texture;
    public final int blend;
    public final boolean cull, writeDepth;

    private RenderType(String name, VertexFormat format, ResourceLocation texture, int blend, boolean cull, boolean writeDepth) {
        this.name = name; this.format = format; this.texture = texture; this.blend = blend; this.cull = cull;
        this.writeDepth = writeDepth;
    }

    private static RenderType of(String name, VertexFormat f, ResourceLocation tex, int blend, boolean cull, boolean depth) {
        return TYPES.computeIfAbsent(name + tex, k -> new RenderType(name, f, tex, blend, cull, depth));
    }

    public static RenderType entityCutoutNoCull(ResourceLocation tex) { return of("entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, tex, 0, false, true); }
    public static RenderType entityTranslucent(ResourceLocation tex) { return of("entity_translucent", DefaultVertexFormat.NEW_ENTITY, tex, 1, false, true); }
    public static RenderType eyes(ResourceLocation tex) { return of("eyes", DefaultVertexFormat.NEW_ENTITY, tex, 2, true, false); }
    public static RenderType lightning() { return of("lightning", DefaultVertexFormat.POSITION_COLOR, null, 3, true, true); }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return VertexFormat.Mode.QUADS; }

    /**
     * Sets only texture, blend, cull and depth state; Minecraft's render types also bind a shader,
     * the light map and overlay, and their translucent types sort quads, none of which happens
     * here.
     */
    public void draw(MeshData mesh) {
        if (texture != null) setShaderTexture(0, texture); else setShaderTexture(0, 0);
        if (blend == 0) disableBlend(); else enableBlend();
        if (blend == 1) defaultBlendFunc();
        else if (blend > 1) blendFunc(blend == 2 ? SourceFactor.ONE : SourceFactor.SRC_ALPHA, DestFactor.ONE);
        if (cull) enableCull(); else disableCull();
        enableDepthTest();
        depthMask(writeDepth);
        recordDraw(mesh, null, this);
        disableBlend();
        defaultBlendFunc();
        enableCull();
        depthMask(true);
    }

    @Override public String toString() { return name + (texture != null ? "(" + texture + ")" : ""); }
}
