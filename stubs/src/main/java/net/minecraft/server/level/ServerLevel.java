// Stand-in for Minecraft 1.21.1's ServerLevel (plain host).
package net.minecraft.server.level;

import java.util.*;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Map<String, CompoundTag> disk;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** Host: chunks within this many chunks of a player or forced by a ticket are loaded; -1 (default): all. */
    public int loadRadius = -1;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Map<String, CompoundTag> disk) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(disk, dimension.location() + "/data/", registryAccess());
        this.disk = disk;
        loadChunks();
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public boolean isChunkLoaded(int x, int z) {
        long c = ChunkPos.asLong(x, z);
        if (loadRadius < 0 || TicketController.forcedChunks(this).contains(c)) return true;
        for (ServerPlayer p : players())
            if (Math.abs(((int) Math.floor(p.getX()) >> 4) - x) <= loadRadius && Math.abs(((int) Math.floor(p.getZ()) >> 4) - z) <= loadRadius) return true;
        return false;
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        for (Entity e : getAllEntities())
            if (!e.isRemoved() && e.level() == this && isLoaded(e.blockPosition())) tickNonPassenger(e);
        tickBlockEntities();
        trackEntities();
    }

    /** Server id -> the client level's copy of each entity the local player's server player tracks. */
    private final Map<Integer, Entity> tracked = new HashMap<>();

    /** A hand's stack held when first seen, or changed on the server since, goes to the local player through the stack's stream codec. */
    private void syncHands(ServerPlayer viewer, net.minecraft.world.entity.player.Player local) {
        for (var hand : net.minecraft.world.InteractionHand.values()) {
            var stack = viewer.getItemInHand(hand);
            var last = viewer.connection.sentHands.put(hand, stack.copy());
            if (last == null ? stack.isEmpty() : net.minecraft.world.item.ItemStack.isSameItemSameComponents(last, stack) && last.getCount() == stack.getCount()) continue;
            var buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess());
            net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
            local.setItemInHand(hand, net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
    }

    /** Entity tracking as the spawn, move, data and remove packets would do it, for the one client. */
    public void trackEntities() {
        // Every tracked entity is brought up to date each tick; the game sends position updates
        // only at the update interval set by the entity's type.
        Level client = clientLevel();
        var local = client == null ? null : standin.Host.client.player;
        ServerPlayer viewer = null;
        for (ServerPlayer p : players()) if (local != null && p.getUUID().equals(local.getUUID())) viewer = p;
        if (viewer == null) { tracked.clear(); return; }
        syncHands(viewer, local);
        for (Entity e : getAllEntities()) {
            if (e instanceof net.minecraft.world.entity.player.Player || !standin.Network.tracks(viewer, e)) continue;
            Entity c = tracked.get(e.getId());
            if (c == null || c.isRemoved() || c.level() != client) {
                c = e.getType().create(client);
                if (c == null) continue;
                c.setId(e.getId());
                c.setUUID(e.getUUID());
                if (e instanceof net.minecraft.world.entity.item.FallingBlockEntity f)
                    ((net.minecraft.world.entity.item.FallingBlockEntity) c).blockState = f.getBlockState();
                c.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
                c.getEntityData().assignValues(e.getEntityData().getNonDefaultValues());
                ((net.minecraft.client.multiplayer.ClientLevel) client).addEntity(c);
                tracked.put(e.getId(), c);
            } else {
                c.lerpTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), 3);
                if (e.getEntityData().isDirty()) c.getEntityData().assignValues(e.getEntityData().packDirty());
            }
            c.setDeltaMovement(e.getDeltaMovement());
        }
        ServerPlayer v = viewer;
        tracked.entrySet().removeIf(t -> {
            Entity e = getEntity(t.getKey());
            boolean gone = e == null || e.isRemoved() || !standin.Network.tracks(v, e);
            if (gone) t.getValue().discard();
            return gone;
        });
    }

    /**
     * Passengers are not ticked here; the game's tickNonPassenger goes on to tick each passenger
     * after the entity.
     */
    public void tickNonPassenger(Entity e) {
        e.setOldPosAndRot();
        e.tickCount++;
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) return;
        e.tick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
    }

    /** Block and block entity update packet go to the client level of this dimension, if there is one. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The client block changes at once here; the game only marks the position in the chunk
        // source and sends the change with the chunk's next broadcast.
        Level client = clientLevel();
        if (client == null) return;
        if (client.getBlockState(pos) != newState) client.setBlock(pos, newState, 3);
        BlockEntity be = getBlockEntity(pos), cbe = client.getBlockEntity(pos);
        if (be != null && cbe != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket p)
            cbe.loadWithComponents(p.getTag(), client.registryAccess());
    }

    /** Host: the chunk data a joining client gets: every block, and each block entity's update tag. */
    public void sendAllToClient() {
        Level client = clientLevel();
        if (client == null) return;
        blocks.forEach((pos, st) -> client.setBlock(pos, st, 2));
        blockEntities.forEach((pos, be) -> {
            BlockEntity cbe = client.getBlockEntity(pos);
            if (cbe != null) cbe.handleUpdateTag(be.getUpdateTag(registryAccess()), client.registryAccess());
        });
    }

    private Level clientLevel() {
        var mc = standin.Host.client;
        return mc != null && mc.level != null && mc.level.dimension().equals(dimension()) ? mc.level : null;
    }

    /** Also writes the blocks and block entities (saveWithFullMetadata) to the disk as "<dim>/chunks". */
    public void save() {
        dataStorage.save();
        ListTag list = new ListTag();
        blocks.forEach((pos, st) -> {
            CompoundTag t = new CompoundTag();
            t.put("pos", NbtUtils.writeBlockPos(pos));
            Block b = st.getBlock();
            Object id = standin.Loader.idOf(Registries.BLOCK, b);
            for (var f : Blocks.class.getFields())
                try { if (id == null && f.get(null) == b) id = f.getName(); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            t.putString("id", String.valueOf(id));
            BlockEntity be = getBlockEntity(pos);
            if (be != null) t.put("be", be.saveWithFullMetadata(registryAccess()));
            list.add(t);
        });
        CompoundTag c = new CompoundTag();
        c.put("blocks", list);
        disk.put(dimension().location() + "/chunks", c);
    }

    /** Blocks first, then their block entities, loaded from their tags and then added (onLoad). */
    private void loadChunks() {
        CompoundTag c = disk.get(dimension().location() + "/chunks");
        if (c == null) return;
        ListTag list = c.getList("blocks", Tag.TAG_COMPOUND);
        for (Tag t : list) {
            String[] id = ((CompoundTag) t).getString("id").split(":", 2);
            Object b;
            try { b = id.length == 2 ? standin.Loader.lookup(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(id[0], id[1])) : Blocks.class.getField(id[0]).get(null); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
            int[] p = ((CompoundTag) t).getIntArray("pos");
            blocks.put(new BlockPos(p[0], p[1], p[2]), ((Block) b).defaultBlockState());
        }
        for (Tag t : list) {
            if (!((CompoundTag) t).contains("be")) continue;
            int[] p = ((CompoundTag) t).getIntArray("pos");
            BlockPos pos = new BlockPos(p[0], p[1], p[2]);
            BlockState st = getBlockState(pos);
            BlockEntity be = ((EntityBlock) st.getBlock()).newBlockEntity(pos, st);
            be.loadWithComponents(((CompoundTag) t).getCompound("be"), registryAccess());
            setBlockEntity(be);
        }
    }
}
