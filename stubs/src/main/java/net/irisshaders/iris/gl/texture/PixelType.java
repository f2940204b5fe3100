// Stand-in for Iris's net.irisshaders.iris.gl.texture.PixelType (plain host for the ralronia mod).
package net.irisshaders.iris.gl.texture;

public enum PixelType {
    UNSIGNED_BYTE(5121), FLOAT(5126);
    private final int glFormat;
    PixelType(int glFormat) { this.glFormat = glFormat; }
    public int getGlFormat() { return glFormat; }
}
