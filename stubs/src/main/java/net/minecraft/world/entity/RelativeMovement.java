// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.RelativeMovement (plain host for the ralronia mod; not the real game).
package net.minecraft.world.entity;

import java.util.*;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT;
    public static final Set<RelativeMovement> ALL = Collections.unmodifiableSet(EnumSet.allOf(RelativeMovement.class));
}
