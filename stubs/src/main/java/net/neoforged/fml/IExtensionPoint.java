// Stand-in for NeoForge 21.1's IExtensionPoint (plain host for the ralronia mod; not the real game).
package net.neoforged.fml;

public interface IExtensionPoint {
}
