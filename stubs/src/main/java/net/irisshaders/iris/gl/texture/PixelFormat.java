// Stand-in for Iris's net.irisshaders.iris.gl.texture.PixelFormat (plain host for the ralronia mod).
package net.irisshaders.iris.gl.texture;

public enum PixelFormat {
    RGBA(6408);
    private final int glFormat;
    PixelFormat(int glFormat) { this.glFormat = glFormat; }
    public int getGlFormat() { return glFormat; }
}
