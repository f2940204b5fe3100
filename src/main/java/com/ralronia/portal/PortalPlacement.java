package com.ralronia.portal;

import com.ralronia.block.PortalBlockEntity;
import com.ralronia.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A single live portal: its geometry, which colour it is ({@link #info}), the link to its pair,
 * the block positions it occupies, and its timers and state flags.
 */
public class PortalPlacement {

    /**
     * Placeholder geometry so the field is never null before load() or the full constructor sets
     * it.
     */
    public PortalGeometry geometry = new PortalGeometry(Vec3.ZERO, Direction.NORTH, Direction.UP, 1, 2);
    public PortalInfo info = new PortalInfo();
    @Nullable public PortalInfo pairInfo;
    @Nullable public PortalGeometry pairGeometry;

    /** Every block position this portal occupies. */
    public BlockPos[] spots = new BlockPos[0];

    /**
     * Positions that must stay free of collision shapes and fluids instead of holding a portal
     * block entity.
     */
    public final Set<BlockPos> compensated = new HashSet<>();

    /** Ticks this portal has existed. */
    public int time = 0;
    /** Ticks this portal has been paired. */
    public int pairTime = 0;

    /** Whether the portal has been set up and is active. */
    public boolean setup = false;
    /** Whether the portal has been removed. */
    public boolean destroyed = false;
    /**
     * Neither of these two flags is written by save(), read by load() or copied by
     * copySyncedFrom(); they keep whatever value this object already had.
     */
    public boolean playedAmbience = false;
    public boolean playerIsIn = false;

    public PortalPlacement(PortalGeometry geometry, PortalInfo info, BlockPos[] spots) {
        this.geometry = geometry;
        this.info = info;
        this.spots = spots;
    }

    public PortalPlacement() {}

    public Direction faceOn() {
        return geometry.faceOn();
    }

    public boolean hasPair() {
        return pairInfo != null && pairGeometry != null;
    }

    /**
     * The block position that stands in for the whole portal: {@code spots[0]}, or the info's
     * position when there are no spots.
     */
    public BlockPos masterPos() {
        // With no spots, the info's position stands in, so markChanged() and the master checks
        // still have a position to use.
        return spots.length > 0 ? spots[0] : info.pos;
    }

    /** Resolve the partner portal by owner + colour. */
    @Nullable
    public PortalPlacement getPair(Level level) {
        if (pairInfo == null || !pairInfo.isPlaced()) {
            return null;
        }
        return find(level, pairInfo);
    }

    /**
     * Resolve a live portal by owner + colour: looks at the block entity at the info's position and
     * returns the first non-destroyed placement there that claims the same type.
     */
    @Nullable
    public static PortalPlacement find(Level level, PortalInfo info) {
        // Returns null rather than loading a chunk, so an unloaded partner looks the same as a
        // missing one.
        if (!info.isPlaced() || !level.isLoaded(info.pos)) {
            return null;
        }
        // Several placements can hang off one anchor block entity; destroyed ones are skipped so a
        // closing portal is never returned.
        if (level.getBlockEntity(info.pos) instanceof PortalBlockEntity anchor) {
            for (PortalPlacement p : anchor.owned.values()) {
                if (p.info.isSameType(info) && !p.destroyed) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Pair this with {@code pair}, writing the link into both. */
    public void setPair(Level level, @Nullable PortalPlacement pair) {
        // Unlinking with null clears only this side; the partner keeps its link until its own
        // periodic check drops it.
        pairTime = 0;
        if (pair == null) {
            pairInfo = null;
            pairGeometry = null;
        } else {
            // The infos go through copy() while the geometry is the partner's own object, shared
            // by reference.
            pairInfo = pair.info.copy();
            pairGeometry = pair.geometry;
            pair.pairTime = 0;
            pair.pairInfo = info.copy();
            pair.pairGeometry = geometry;
            pair.markChanged(level);
        }
        markChanged(level);
    }

    public void markChanged(Level level) {
        if (level.getBlockEntity(masterPos()) instanceof PortalBlockEntity be) {
            be.setChanged();
            BlockState state = level.getBlockState(masterPos());
            // UPDATE_ALL both notifies neighbours and sends the block entity data to clients.
            level.sendBlockUpdated(masterPos(), state, state, Block.UPDATE_ALL);
        }
    }

    /** Server-side tick: timers, periodic validation, and teleporting. */
    public void tick(ServerLevel level) {
        if (!setup || destroyed) {
            return;
        }
        // Checked before the increment, so the opening sound plays only on the first tick after
        // setup; a portal loaded with time above zero stays silent.
        if (time == 0) {
            var c = geometry.center();
            level.playSound(null, c.x, c.y, c.z,
                    info.isTypeA ? ModSounds.PORTAL_OPEN_BLUE.get() : ModSounds.PORTAL_OPEN_RED.get(),
                    SoundSource.BLOCKS, 0.4F, 1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.1F);
        }
        time++;
        if (hasPair()) {
            pairTime++;
        }

        // Periodic re-validation: drop the pair link if the partner no longer links back to us,
        // and remove the portal if its blocks are no longer valid.
        if (time % 20 == 1) {
            // A partner in an unloaded chunk keeps the link, because find() cannot tell whether it
            // still exists.
            if (pairInfo != null && level.isLoaded(pairInfo.pos)) {
                PortalPlacement mine = getPair(level);
                // The partner must exist and point back at a portal of our owner and colour;
                // otherwise the link is one-sided and is dropped.
                if (mine == null || mine.pairInfo == null || !mine.pairInfo.isSameType(info)) {
                    setPair(level, null);
                }
            }
            if (!isValid(level)) {
                remove(level, null);
                // Return early so a removed portal never teleports anything this tick.
                return;
            }
        }

        PortalTeleporter.tickPortal(level, this);
    }

    /** Whether every block this portal needs is still present behind it. */
    public boolean isValid(Level level) {
        if (!setup || destroyed) {
            // A portal that is not set up or already destroyed counts as valid, so tick() never
            // tries to remove it again.
            return true;
        }
        Direction face = geometry.faceOn();
        for (BlockPos pos : spots) {
            if (!level.isLoaded(pos)) {
                continue; // Not our call to make across unloaded chunks.
            }
            // The block behind the spot must present a full sturdy face towards the portal.
            BlockPos wall = pos.relative(face.getOpposite());
            if (!level.getBlockState(wall).isFaceSturdy(level, wall, face)) {
                return false;
            }
            // A compensated cell must stay free, so anything solid or fluid appearing in it
            // closes the portal.
            if (compensated.contains(pos)) {
                BlockState st = level.getBlockState(pos);
                if (!st.getFluidState().isEmpty() || !st.getCollisionShape(level, pos).isEmpty()) {
                    return false;
                }
            } else if (!(level.getBlockEntity(pos) instanceof PortalBlockEntity be)
                    || !masterPos().equals(be.masters.get(face))) {
                return false;
            }
        }
        return true;
    }

    /** Close the portal: clear its faces from the blocks, unlink the pair and update saved data. */
    public void remove(Level level, @Nullable BlockPos skip) {
        // The destroyed flag makes a second call a no-op, so a pair that removes each other cannot
        // recurse.
        if (!setup || destroyed) {
            return;
        }
        destroyed = true;
        Direction face = geometry.faceOn();

        for (BlockPos spot : spots) {
            // skip leaves one spot's block entity untouched; null skips nothing.
            if (spot.equals(skip)) {
                continue;
            }
            if (level.getBlockEntity(spot) instanceof PortalBlockEntity be) {
                be.removeFace(face, masterPos());
            }
        }
        var c = geometry.center();
        level.playSound(null, c.x, c.y, c.z, ModSounds.PORTAL_FIZZLE.get(), SoundSource.BLOCKS,
                0.4F, 1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.1F);

        if (level instanceof ServerLevel sl) {
            PortalPlacement pair = getPair(sl);
            // The partner is unlinked only if it still points at a portal of our type, so a newer
            // link it has formed is left alone.
            if (pair != null && pair.pairInfo != null && pair.pairInfo.isSameType(info)) {
                pair.setPair(sl, null);
            }
            PortalSavedData.get(sl).updatePortalInfo(sl, info, true);
        }
    }

    // ──────────────────────────── persistence / sync ────────────────────────────

    public CompoundTag save(CompoundTag tag) {
        tag.put("geometry", geometry.save(new CompoundTag()));
        tag.put("portal", info.save(new CompoundTag()));
        if (pairInfo != null && pairGeometry != null) {
            tag.put("infoPair", pairInfo.save(new CompoundTag()));
            tag.put("pairGeometry", pairGeometry.save(new CompoundTag()));
        }
        ListTag list = new ListTag();
        for (BlockPos p : spots) {
            list.add(NbtUtils.writeBlockPos(p));
        }
        tag.put("spots", list);
        ListTag comp = new ListTag();
        for (BlockPos p : compensated) {
            comp.add(NbtUtils.writeBlockPos(p));
        }
        tag.put("compensated", comp);
        tag.putInt("time", time);
        tag.putInt("pairTime", pairTime);
        tag.putBoolean("setup", setup);
        tag.putBoolean("destroyed", destroyed);
        return tag;
    }

    public PortalPlacement load(CompoundTag tag) {
        geometry = PortalGeometry.load(tag.getCompound("geometry"));
        info = new PortalInfo().load(tag.getCompound("portal"));
        if (tag.contains("infoPair")) {
            pairInfo = new PortalInfo().load(tag.getCompound("infoPair"));
            pairGeometry = PortalGeometry.load(tag.getCompound("pairGeometry"));
        } else {
            pairInfo = null;
            pairGeometry = null;
        }
        // Spots are stored as int arrays; an entry that is not exactly three ints becomes
        // BlockPos.ZERO.
        ListTag list = tag.getList("spots", Tag.TAG_INT_ARRAY);
        spots = new BlockPos[list.size()];
        for (int i = 0; i < list.size(); i++) {
            spots[i] = readPos(list.getIntArray(i));
        }
        // Cleared first, so loading into an existing object replaces the set instead of merging
        // into it.
        compensated.clear();
        ListTag comp = tag.getList("compensated", Tag.TAG_INT_ARRAY);
        for (int i = 0; i < comp.size(); i++) {
            compensated.add(readPos(comp.getIntArray(i)));
        }
        time = tag.getInt("time");
        pairTime = tag.getInt("pairTime");
        setup = tag.getBoolean("setup");
        destroyed = tag.getBoolean("destroyed");
        return this;
    }

    private static BlockPos readPos(int[] a) {
        return a.length == 3 ? new BlockPos(a[0], a[1], a[2]) : BlockPos.ZERO;
    }

    /**
     * Take over state from a server sync. The local timers are only replaced when the synced ones
     * are lower (or the portal was not set up yet / has no pair).
     */
    public void copySyncedFrom(PortalPlacement o) {
        // Read before setup is overwritten, so the first sync always takes the server's time.
        boolean wasSetup = setup;
        info = o.info;
        pairInfo = o.pairInfo;
        pairGeometry = o.pairGeometry;
        geometry = o.geometry;
        // The arrays, infos and geometries are taken by reference from o; only the compensated set
        // is copied.
        spots = o.spots;
        compensated.clear();
        compensated.addAll(o.compensated);
        if (o.time < time || !wasSetup) {
            time = o.time;
        }
        // Timers only move down, except pairTime, which also resets when the server says there is
        // no pair.
        if (o.pairTime < pairTime || o.pairInfo == null) {
            pairTime = o.pairTime;
        }
        setup = o.setup;
        destroyed = o.destroyed;
    }
}
