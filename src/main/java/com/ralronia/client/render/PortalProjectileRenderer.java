/*
 * Draws the travelling shot as six cubes from one baked layer, spinning each from its own base
 * angle at its own per-axis rate. They are drawn at low alpha in the shot's colour, at full
 * brightness, through the lightning render type. For its first five ticks the group is pushed
 * toward the firing hand's side and down, and the push fades to nothing. createLayer defines the
 * parts named "c0" to "c5" that the constructor fetches by name, so the two loops must agree on
 * names and count.
 */
package com.ralronia.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralronia.RalroNia;
import com.ralronia.entity.PortalProjectile;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The travelling shot: six spinning cubes, three small and three large, in the
 * shot's colour.
 */
public class PortalProjectileRenderer extends EntityRenderer<PortalProjectile> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(RalroNia.id("portal_projectile"), "main");
    /**
     * Spin rates in radians per unit of t, one row of x, y and z per cube, in the same index order
     * as cubes.
     */
    private static final float[][] SPIN = {
            {1.2F, 1.4F, 1.1F}, {0.8F, 0.4F, 0.6F}, {1.5F, 1.2F, 1.3F},
            {0.7F, 0.5F, 0.6F}, {0.9F, 1.0F, 0.4F}, {0.3F, 0.1F, 0.4F}
    };
    private static final float Q = 0.7853982F; // quarter pi
    /**
     * Starting angles, paired with cubes by index: small cube 0 and big cube 3 start unrotated,
     * and the rest start tilted a quarter turn of pi on two axes.
     */
    private static final float[][] BASE = {
            {0F, 0F, 0F},
            {0F, Q, Q},
            {Q, 0F, Q},
            {0F, 0F, 0F},
            {Q, 0F, Q},
            {0F, Q, Q}
    };
    private final ModelPart[] cubes = new ModelPart[6];

    public PortalProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        ModelPart root = ctx.bakeLayer(LAYER);
        // Names and count must match createLayer, which adds c0 to c2 as 1-unit cubes and c3 to c5
        // as 2-unit cubes.
        for (int i = 0; i < 6; i++) cubes[i] = root.getChild("c" + i);
        this.shadowRadius = 0f;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < 3; i++) // small rotating cubes
            root.addOrReplaceChild("c" + i, CubeListBuilder.create().addBox(-0.5f, -0.5f, -0.5f, 1f, 1f, 1f), PartPose.ZERO);
        for (int i = 3; i < 6; i++) // big rotating cubes
            root.addOrReplaceChild("c" + i, CubeListBuilder.create().addBox(-1f, -1f, -1f, 2f, 2f, 2f), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void render(PortalProjectile e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // For the first five ticks, shift the shot toward the firing hand's side and down,
        // fading the offset out as it flies.
        LivingEntity shooter = e.getShooter();
        if (shooter != null) {
            Vec3 look = shooter.getViewVector(1f);
            // fade is 1 at tick 0, 0.5 at tick 2.5 and 0 from tick 5 on. The clamp keeps it from
            // going negative later in the flight.
            float fade = 1f - Mth.clamp((e.tickCount + pt) / 5.0F, 0f, 1f);
            // (x - z, z + x) turns the look vector's horizontal part by 45 degrees. Looking along
            // +z gives sx = -0.55 and sz = 0.55, so a right-hand shot starts offset by (-0.55,
            // -0.4, 0.55), which is forward and to the shooter's right.
            double sx = (look.x - look.z) * 0.55, sz = (look.z + look.x) * 0.55;
            float side = e.isFromLeftHand() ? -1f : 1f;
            pose.translate(side * sx * fade, -0.4f * fade, side * sz * fade);
        }
        // This lift applies for the whole flight, with or without a shooter.
        pose.translate(0, 0.15f, 0);

        // t grows by 0.5 per tick, so cube 0 turns 0.6 radians a tick about x.
        float t = (e.tickCount + pt) / 2.0F;
        int c = e.getColour();
        // Any alpha bits stored in the shot's colour are dropped, and only its RGB is kept.
        int colour = 0x33000000 | (c & 0x00FFFFFF); // ~20 % alpha

        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());
        for (int i = 0; i < 6; i++) {
            ModelPart p = cubes[i];
            p.xRot = BASE[i][0] + t * SPIN[i][0];
            p.yRot = BASE[i][1] + t * SPIN[i][1];
            p.zRot = BASE[i][2] + t * SPIN[i][2];
            // The ModelParts are shared by every shot this renderer draws. Setting all three
            // angles before each render keeps one shot's spin from carrying over to the next.
            p.render(pose, vc, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, colour);
        }
        pose.popPose();
    }

    /** Never sampled — lightning() ignores the texture; required override. */
    @Override
    public ResourceLocation getTextureLocation(PortalProjectile e) {
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
