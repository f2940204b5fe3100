// Stand-in for NeoForge 21.1's IModInfo (plain host for the ralronia mod; not the real game).
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
