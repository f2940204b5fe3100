// Stand-in for Minecraft 1.21.1's HumanoidModel (not the real game).
package net.minecraft.client.model;

public class HumanoidModel<T> {
    public enum ArmPose { EMPTY, ITEM, BOW_AND_ARROW }
}
