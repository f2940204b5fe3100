// Stand-in for Minecraft 1.21.1's ResourceManager (not the real game).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

public interface ResourceManager extends ResourceProvider {
    /** Host-internal: resources read from the classpath as assets/<namespace>/<path>. */
    ResourceManager CLASSPATH = loc -> {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + loc.getNamespace() + "/" + loc.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    };
}
