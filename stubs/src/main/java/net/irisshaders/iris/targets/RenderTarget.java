// Stand-in for Iris's net.irisshaders.iris.targets.RenderTarget (plain host for the ralronia mod).
package net.irisshaders.iris.targets;

import static com.mojang.blaze3d.platform.GlStateManager.*;

import net.irisshaders.iris.gl.texture.*;

/**
 * Allocates both textures once, setting only the min filter; Iris's version also sets the mag
 * filter and clamping, and can resize.
 */
public class RenderTarget {
    private final InternalTextureFormat internalFormat;
    private final PixelFormat format;
    private final PixelType type;
    private final int width, height, mainTexture, altTexture;

    public RenderTarget(InternalTextureFormat internalFormat, PixelFormat format, PixelType type, int width, int height) {
        this.internalFormat = internalFormat; this.format = format; this.type = type; this.width = width; this.height = height;
        mainTexture = texture();
        altTexture = texture();
    }

    private int texture() {
        int id = _genTexture();
        _bindTexture(id);
        _texParameter(3553, 10241, 9729); // min filter LINEAR: a complete texture without mipmaps
        _texImage2D(3553, 0, internalFormat.getGlFormat(), width, height, 0, format.getGlFormat(), type.getGlFormat(), null);
        _bindTexture(0);
        return id;
    }

    public int getMainTexture() { return mainTexture; }
    public int getAltTexture() { return altTexture; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
