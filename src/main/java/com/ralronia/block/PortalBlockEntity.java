/*
 * Stores, for each face of a portal block, the position of the master block that owns the portal
 * on that face, and on the master itself the PortalPlacement for that face. Server code adds and
 * removes faces, checks that each claimed face is still backed by a live placement, and ticks the
 * owned placements. Load and removal keep ServerPortalCache or ClientPortalCache in step. The
 * block turns to air once no face is left. State reaches clients through the full NBT in the
 * update tag, and the client merges it into existing placement objects.
 */
package com.ralronia.block;

import com.ralronia.client.ClientPortalCache;
import com.ralronia.portal.PortalPlacement;
import com.ralronia.portal.ServerPortalCache;
import com.ralronia.registry.ModRegistry;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLEnvironment;

public class PortalBlockEntity extends BlockEntity {
    /** Face → pos of the master block that owns the portal on this face. */
    public final EnumMap<Direction, BlockPos> masters = new EnumMap<>(Direction.class);
    /** Portals with this block as MASTER, carrying their face. Client mirrors this. */
    public final EnumMap<Direction, PortalPlacement> owned = new EnumMap<>(Direction.class);

    public PortalBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.PORTAL_BLOCK_ENTITY.get(), pos, state);
    }

    // ---------- ownership (server) ----------

    /** Records which master block owns the portal on the given face. */
    public void addSpot(Direction face, BlockPos master) {
        masters.put(face, master);
        setChanged();
    }

    /**
     * Makes this block the master for the placement's face and replaces any placement already on
     * that face. It is added to the server cache only when running on a ServerLevel.
     */
    public void addOwned(PortalPlacement placement) {
        owned.put(placement.faceOn(), placement);
        masters.put(placement.faceOn(), worldPosition); // this IS the master
        setChanged();
        if (level instanceof ServerLevel sl) ServerPortalCache.add(sl, placement);
    }

    /**
     * Only the master currently recorded for the face can clear it. For example, if NORTH is owned
     * by A, a call passing B changes nothing.
     */
    public void removeFace(Direction face, BlockPos master) {
        if (!master.equals(masters.get(face))) return; // stale hit from another master
        masters.remove(face);
        PortalPlacement p = owned.remove(face);
        if (p != null && level instanceof ServerLevel sl) ServerPortalCache.remove(sl, p);
        setChanged();
        // Drop the block once no face is left, otherwise resync clients.
        if (level != null && !level.isClientSide) {
            if (masters.isEmpty()) {
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            } else {
                // Old and new state are the same here, so this call only resends the block entity
                // data to clients, through getUpdatePacket.
                BlockState st = getBlockState();
                level.sendBlockUpdated(worldPosition, st, st, Block.UPDATE_ALL);
            }
        }
    }

    public void onBlockRemoval() { // connected-portal cleanup
        if (level == null || level.isClientSide) return;
        // A snapshot of masters is iterated so that changes made to the map while placements are
        // removed cannot break the loop.
        for (var e : Map.copyOf(masters).entrySet()) {
            PortalPlacement p = getPlacement(e.getKey());
            if (p != null) p.remove(level, worldPosition);
        }
    }

    /** Health check of every face this BE claims. */
    public void checkValidity() {
        // Faces whose master is loaded but no longer yields a placement are dropped. That includes
        // a master position that no longer holds a PortalBlockEntity.
        if (level == null || level.isClientSide) return;
        for (Direction face : Map.copyOf(masters).keySet()) {
            // A master in an unloaded chunk can't be asked; the face is kept until it loads.
            if (!level.isLoaded(masters.get(face))) continue;
            PortalPlacement p = getPlacement(face);
            if (p == null) { // master lost ownership record
                masters.remove(face);
                setChanged();
                continue;
            }
            if (!p.isValid(level)) p.remove(level, null);
        }
        // The isRemoved check stops a block entity that is already removed from setting its
        // position to air.
        if (masters.isEmpty() && !isRemoved()) {
            level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Owned placement for this face, or (on a slave) resolved from the master. */
    public PortalPlacement getPlacement(Direction face) {
        // A master answers from its own map. A slave asks its master's owned map for the same
        // face, and gets null if the master's chunk is not loaded, so no chunk is loaded by the
        // lookup.
        PortalPlacement own = owned.get(face);
        if (own != null) return own;
        BlockPos m = masters.get(face);
        if (m != null && level != null && level.isLoaded(m)
                && level.getBlockEntity(m) instanceof PortalBlockEntity be) {
            return be.owned.get(face);
        }
        return null;
    }

    // ---------- ticking ----------

    public static void serverTick(Level level, BlockPos pos, BlockState state, PortalBlockEntity be) {
        if (be.owned.isEmpty() || !(level instanceof ServerLevel sl)) return;
        // Ticks a snapshot array, so placements added or removed during a tick do not disturb the
        // iteration.
        for (PortalPlacement p : be.owned.values().toArray(new PortalPlacement[0])) p.tick(sl);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, PortalBlockEntity be) {
        // The client advances counters only for placements that are set up and not destroyed, and
        // pairTime only while a pair exists.
        for (PortalPlacement p : be.owned.values()) {
            if (!p.setup || p.destroyed) continue;
            p.time++;
            if (p.hasPair()) p.pairTime++;
        }
    }

    // ---------- lifecycle: keep the global caches in sync ----------

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel sl) {
            // The server cache is rebuilt from saved owned placements when the block entity loads.
            // The client branch also checks the physical distribution, so ClientPortalCache is
            // only touched on a real client.
            for (PortalPlacement p : owned.values()) ServerPortalCache.add(sl, p);
        } else if (level != null && level.isClientSide
                && FMLEnvironment.dist.isClient()) {
            ClientPortalCache.sync(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel sl) {
            // Mirrors onLoad, removing this block's owned placements from whichever cache was
            // filled.
            for (PortalPlacement p : owned.values()) ServerPortalCache.remove(sl, p);
        } else if (level != null && level.isClientSide
                && FMLEnvironment.dist.isClient()) {
            ClientPortalCache.removeAll(this);
        }
    }

    // ---------- NBT / sync ----------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        CompoundTag m = new CompoundTag();
        for (var e : masters.entrySet()) {
            BlockPos p = e.getValue();
            // Each face is stored under its serialized name as an [x, y, z] array, for example
            // north to [10, 64, -3].
            m.putIntArray(e.getKey().getSerializedName(), new int[] { p.getX(), p.getY(), p.getZ() });
        }
        tag.put("masters", m);
        CompoundTag o = new CompoundTag();
        for (var e : owned.entrySet())
            o.put(e.getKey().getSerializedName(), e.getValue().save(new CompoundTag()));
        tag.put("portals", o);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        masters.clear();
        CompoundTag m = tag.getCompound("masters");
        for (Direction d : Direction.values()) {
            int[] a = m.getIntArray(d.getSerializedName());
            // A missing key reads as an empty array, and any array not of length 3 is skipped.
            if (a.length == 3) masters.put(d, new BlockPos(a[0], a[1], a[2]));
        }
        CompoundTag o = tag.getCompound("portals");
        EnumMap<Direction, PortalPlacement> loaded = new EnumMap<>(Direction.class);
        for (Direction d : Direction.values()) {
            if (o.contains(d.getSerializedName()))
                loaded.put(d, new PortalPlacement().load(o.getCompound(d.getSerializedName())));
        }
        if (level != null && level.isClientSide) {
            // Merge by (type, master) identity so existing client-side
            // placement instances are kept and only their synced state updated.
            owned.keySet().removeIf(d -> !loaded.containsKey(d));
            for (var e : loaded.entrySet()) {
                PortalPlacement cur = owned.get(e.getKey());
                if (cur != null && cur.info.isSameType(e.getValue().info)
                        && cur.masterPos().equals(e.getValue().masterPos())) {
                    cur.copySyncedFrom(e.getValue());
                } else {
                    owned.put(e.getKey(), e.getValue());
                }
            }
            if (FMLEnvironment.dist.isClient())
                ClientPortalCache.sync(this);
        } else {
            // On the server the loaded placements replace the old ones outright.
            owned.clear();
            owned.putAll(loaded);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag reuses the full save, so clients receive both masters and portals.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
