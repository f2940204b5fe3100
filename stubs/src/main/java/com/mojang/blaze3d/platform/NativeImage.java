// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.NativeImage (plain host for the ralronia mod).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;
import org.lwjgl.opengl.GL11;

public final class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void downloadTexture(int level, boolean opaque) {
        // Without a current GL context the readback is skipped and the pixels keep their previous
        // contents; Minecraft's NativeImage reads the texture back unconditionally.
        if (GlStateManager.glContextCurrent())
            GL11.glGetTexImage(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        if (opaque) for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
    }

    public void flipY() {
        int[] row = new int[width];
        for (int y = 0, o = height - 1; y < o; y++, o--) {
            System.arraycopy(pixels, y * width, row, 0, width);
            System.arraycopy(pixels, o * width, pixels, y * width, width);
            System.arraycopy(row, 0, pixels, o * width, width);
        }
    }

    public void writeToFile(File file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            img.setRGB(i % width, i / width, c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF);
        }
        if (!ImageIO.write(img, "png", file)) throw new IOException("No PNG writer");
    }

    @Override public void close() { pixels = new int[0]; }
}
