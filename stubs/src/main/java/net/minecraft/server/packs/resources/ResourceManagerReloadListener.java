// Stand-in for Minecraft 1.21.1's ResourceManagerReloadListener (plain host for the ralronia mod; not the real game).
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    @Override
    default void reload(ResourceManager resourceManager) { onResourceManagerReload(resourceManager); }
}
