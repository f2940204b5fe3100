// Stand-in for Minecraft 1.21.1's MinecraftServer (plain host).
package net.minecraft.server;

import java.util.*;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Overworld and nether, a player list, ticks on demand; saved data goes to {@link #disk}. */
public class MinecraftServer {
    /** Host: saved files (name to NBT); a new server given this map loads them. */
    public final Map<String, CompoundTag> disk;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private boolean running = true;

    public MinecraftServer() { this(new HashMap<>()); }

    public MinecraftServer(Map<String, CompoundTag> disk) {
        this.disk = disk;
        addLevel(Level.OVERWORLD);
        addLevel(Level.NETHER);
        standin.Host.server = this;
    }

    public ServerLevel addLevel(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k, disk)); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    public PlayerList getPlayerList() { return playerList; }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void tick() { tickServer(() -> false); }


    /** Host: saves and unloads a level, posting LevelEvent.Unload. */
    public void unloadLevel(ResourceKey<Level> key) {
        ServerLevel level = levels.remove(key);
        if (level == null) return;
        level.save();
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }


    /** ServerStoppingEvent, all players logged out, save, levels unloaded. */
    public void stopServer() {
        if (!running) return;
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        for (ResourceKey<Level> key : new ArrayList<>(levels.keySet())) unloadLevel(key);
        if (standin.Host.server == this) standin.Host.server = null;
    }
}
