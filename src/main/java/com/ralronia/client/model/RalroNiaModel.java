package com.ralronia.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralronia.RalroNia;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The portal gun's model, in parts that RalroNiaItemRenderer draws one by one with its own render
 * types, colours and offsets. The geometry is a placeholder of plain boxes: a body with a handle,
 * a barrel, a core at the muzzle, three claw prongs round the muzzle, an indicator on top and a
 * tube along the side. Units are pixels with y pointing down; the muzzle axis runs along x at
 * y 17.1, z 0. The renderer's grab kick moves the barrel, claw and core back 9.6 and up 1.6, so
 * there the core stands in front of the body (x 15 to 18) and the prong tips meet the grab
 * lightning's start (x 18, radius 6.5 round y 15.5).
 */
public class RalroNiaModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(RalroNia.id("ralronia"), "main");
    /** Where the prongs hinge: the muzzle end of the barrel, on its axis (in blocks). */
    private static final float HINGE_X = 22.6f / 16f, HINGE_Y = 17.1f / 16f;
    /** The prongs sit 0°, 135° and -135° around the muzzle axis, like the lightning's. */
    private static final float[] PRONG_ANGLES = {0f, 135f, -135f};
    /** How far the prongs open at full recoil, in degrees. */
    private static final float SPREAD = 20f;
    private static final int WHITE = 0xFFFFFFFF;

    private final ModelPart base;
    private final ModelPart barrel;
    private final ModelPart core;
    private final ModelPart indicator;
    private final ModelPart tube;
    private final ModelPart[] prongs = new ModelPart[3];

    public RalroNiaModel(ModelPart root) {
        // The names must match those created in createLayer.
        this.base = root.getChild("base");
        this.barrel = root.getChild("barrel");
        this.core = root.getChild("core");
        this.indicator = root.getChild("indicator");
        this.tube = root.getChild("tube");
        for (int i = 0; i < 3; i++) prongs[i] = root.getChild("prong" + i);
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Body from x -2 to 12 with the handle hanging below it; the barrel runs from it to x 25.6,
        // sliding into the body at the kick.
        root.addOrReplaceChild("base", CubeListBuilder.create()
                .addBox(-2f, 13.6f, -3f, 14f, 7f, 6f)
                .addBox(0f, 20.6f, -1.5f, 3f, 7f, 3f), PartPose.ZERO);
        root.addOrReplaceChild("barrel", CubeListBuilder.create().addBox(12f, 14.6f, -2.5f, 13.6f, 5f, 5f), PartPose.ZERO);
        root.addOrReplaceChild("core", CubeListBuilder.create().addBox(24.6f, 15.6f, -1.5f, 3f, 3f, 3f), PartPose.ZERO);
        root.addOrReplaceChild("indicator", CubeListBuilder.create().addBox(2f, 12.6f, -1f, 4f, 1f, 2f), PartPose.ZERO);
        root.addOrReplaceChild("tube", CubeListBuilder.create().addBox(0f, 14.6f, 3f, 10f, 2f, 1f), PartPose.ZERO);
        // Each prong is built at the hinge, pointing along x at radius 6.5 on the -y side; the
        // render turns it to its place round the axis. Its tip ends at x 27.6.
        for (int i = 0; i < 3; i++)
            root.addOrReplaceChild("prong" + i, CubeListBuilder.create().addBox(0f, -7f, -0.5f, 5f, 1f, 1f), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    public void renderBase(PoseStack pose, VertexConsumer vc, int light, int overlay) {
        base.render(pose, vc, light, overlay, WHITE);
    }

    public void renderBarrel(PoseStack pose, VertexConsumer vc, int light, int overlay) {
        barrel.render(pose, vc, light, overlay, WHITE);
    }

    /**
     * The three prongs. With {@code open} set they spread outward with the recoil (0 to 1);
     * otherwise they stay closed round the muzzle.
     */
    public void renderClaw(PoseStack pose, VertexConsumer vc, int light, int overlay, float recoil, boolean open) {
        // zRot is applied in the prong's own frame, before the turn round the axis, so a negative
        // angle lifts each tip away from the axis.
        float spread = open ? (float) Math.toRadians(SPREAD * recoil) : 0f;
        for (int i = 0; i < 3; i++) {
            pose.pushPose();
            pose.translate(HINGE_X, HINGE_Y, 0f);
            pose.mulPose(Axis.XP.rotationDegrees(PRONG_ANGLES[i]));
            prongs[i].zRot = -spread;
            prongs[i].render(pose, vc, light, overlay, WHITE);
            pose.popPose();
        }
    }

    public void renderCore(PoseStack pose, VertexConsumer vc, int light, int overlay, int colour) {
        core.render(pose, vc, light, overlay, colour);
    }

    public void renderIndicator(PoseStack pose, VertexConsumer vc, int light, int overlay, int colour) {
        indicator.render(pose, vc, light, overlay, colour);
    }

    public void renderTube(PoseStack pose, VertexConsumer vc, int light, int overlay, int colour) {
        tube.render(pose, vc, light, overlay, colour);
    }
}
