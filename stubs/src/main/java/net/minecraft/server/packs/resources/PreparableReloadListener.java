// Stand-in for Minecraft 1.21.1's PreparableReloadListener (plain host for the ralronia mod; not the real game).
package net.minecraft.server.packs.resources;

/** Something the resource reload runs; the stand-in reloads in one step. */
public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
