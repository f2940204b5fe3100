// Stand-in for Iris's net.irisshaders.iris.gl.texture.InternalTextureFormat (plain host for the ralronia mod).
package net.irisshaders.iris.gl.texture;

public enum InternalTextureFormat {
    RGBA8(32856), RGBA16F(34842);
    private final int glFormat;
    InternalTextureFormat(int glFormat) { this.glFormat = glFormat; }
    public int getGlFormat() { return glFormat; }
}
