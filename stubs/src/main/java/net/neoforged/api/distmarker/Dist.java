// Stand-in for NeoForge 21.1's Dist (plain host for the ralronia mod; not the real game).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }

}
