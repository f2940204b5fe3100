// Stand-in for Minecraft 1.21.1's User (plain host, not the real game).
package net.minecraft.client;

import java.util.UUID;

public class User {
    private final String name;
    private final UUID uuid;

    public User(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() { return name; }
    public UUID getProfileId() { return uuid; }
}
