/*
 * Hooks three LevelRenderer methods and hands each event to PortalViewRenderer. For section
 * compiles and chunk loads it also passes the renderer's main sectionOcclusionGraph, so the portal
 * views' own occlusion graphs hear what the main graph hears.
 */
package com.ralronia.mixin;

import com.ralronia.client.render.PortalViewRenderer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Passes what the main occlusion graph is told on to the portal views' own graphs. */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    /**
     * Shift AFTER runs this once the main graph's onSectionCompiled call has returned, so the
     * views are told after the main graph.
     */
    @Inject(method = "addRecentlyCompiledSection", at = @At(value = "INVOKE", shift = At.Shift.AFTER,
            target = "Lnet/minecraft/client/renderer/SectionOcclusionGraph;onSectionCompiled(Lnet/minecraft/client/renderer/chunk/SectionRenderDispatcher$RenderSection;)V"))
    private void ralronia$sectionCompiled(SectionRenderDispatcher.RenderSection section, CallbackInfo ci) {
        PortalViewRenderer.forwardSectionCompiled(((LevelRenderer) (Object) this).sectionOcclusionGraph, section);
    }

    /**
     * TAIL runs this after vanilla has handled the loaded chunk.
     */
    @Inject(method = "onChunkLoaded", at = @At("TAIL"))
    private void ralronia$chunkLoaded(ChunkPos pos, CallbackInfo ci) {
        PortalViewRenderer.forwardChunkLoaded(((LevelRenderer) (Object) this).sectionOcclusionGraph, pos);
    }

    /**
     * Each call to needsUpdate also marks the portal views invalid, after vanilla's own flagging
     * has run.
     */
    @Inject(method = "needsUpdate", at = @At("TAIL"))
    private void ralronia$needsUpdate(CallbackInfo ci) {
        PortalViewRenderer.invalidateViews();
    }
}
