// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.DefaultVertexFormat (plain host for the ralronia mod).
package com.mojang.blaze3d.vertex;

/**
 * Formats here carry only an element bitmask, with no byte layout.
 */
public class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("POSITION", 1);
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", 3);
    public static final VertexFormat POSITION_TEX = new VertexFormat("POSITION_TEX", 5);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR", 7);
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY", 63);
}
