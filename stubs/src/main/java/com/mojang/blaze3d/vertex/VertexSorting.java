// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexSorting (plain host for the ralronia mod).
package com.mojang.blaze3d.vertex;

import java.util.stream.IntStream;
import org.joml.Vector3f;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = byDistance(new Vector3f());

    static VertexSorting byDistance(Vector3f o) {
        return c -> IntStream.range(0, c.length).boxed()
                .sorted((a, b) -> Float.compare(o.distanceSquared(c[b]), o.distanceSquared(c[a])))
                .mapToInt(i -> i).toArray();
    }

    int[] sort(Vector3f[] centroids);
}
