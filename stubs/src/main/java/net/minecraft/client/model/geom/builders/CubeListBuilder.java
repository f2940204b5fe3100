// Stand-in for Minecraft 1.21.1's CubeListBuilder (not the real game).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    final List<BiFunction<Integer, Integer, ModelPart.Cube>> cubes = new ArrayList<>();

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        // UV always starts at 0,0; Minecraft uses the offset from texOffs.
        cubes.add((tw, th) -> new ModelPart.Cube(0, 0, x, y, z, w, h, d, tw, th));
        return this;
    }
}
