// Stand-in for Minecraft 1.21.1's ChatFormatting (plain host).
package net.minecraft;

public enum ChatFormatting {
    GOLD;
    @Override public String toString() { return "\u00a76"; }
}
