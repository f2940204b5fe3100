// Stand-in for Minecraft 1.21.1's Window (plain host, not the real game).
package com.mojang.blaze3d.platform;

public final class Window {
    private int width, height, guiScaledWidth, guiScaledHeight;
    private double guiScale = 1.0;

    public Window(int width, int height) { setWindowed(width, height); }

    /**
     * Sizes apply at once here and the GUI scale is reapplied; Minecraft's Window waits for GLFW's
     * framebuffer resize callback.
     */
    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(guiScale);
    }

    public int calculateScale(int guiScale, boolean forceUnicode) {
        int s = 1;
        while (s != guiScale && s < width && s < height && width / (s + 1) >= 320 && height / (s + 1) >= 240) s++;
        return forceUnicode && s % 2 != 0 ? s + 1 : s;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / scale);
        guiScaledHeight = (int) Math.ceil(height / scale);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
