/*
 * Turns a gun shot into a portal in the world. shootPortal resolves the stack's gun data and
 * channel colours and launches a projectile that carries a PortalInfo. spawnPortal tries sizes
 * from largest down and asks canPlacePortal for a wall rectangle; that search checks wall blocks
 * with isValidSurface and caches each result. The front positions it returns go to create, which
 * writes the portal blocks, links each spot's block entity to the master and registers the info
 * with PortalSavedData. generateChannelColour derives a fixed pair of opposite-hue colours for
 * each owner and channel.
 */
package com.ralronia.portal;

import com.ralronia.block.PortalBlockEntity;
import com.ralronia.config.RalroNiaConfig;
import com.ralronia.entity.PortalProjectile;
import com.ralronia.item.GunData;
import com.ralronia.item.RalroNiaItem;
import com.ralronia.registry.ModRegistry;
import com.ralronia.registry.ModSounds;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Utility methods for firing portal projectiles and placing portals in the world. */
public final class PortalHelper {

    /** Spawn a server-side {@link PortalProjectile} fired by {@code shooter}. */
    public static void shootPortal(LivingEntity shooter, ItemStack stack, boolean isTypeA) {
        // Projectiles and portals are only created on the server; on a client level the call does
        // nothing.
        if (!(shooter.level() instanceof ServerLevel level)) return;
        GunData data = stack.get(ModRegistry.GUN_DATA.get());
        // A stack without gun data gets random data only when the shooter is a player, so any
        // other shooter with a blank stack fires nothing.
        if (data == null && shooter instanceof Player sp) data = RalroNiaItem.assignRandomData(stack, sp);
        if (data == null) return;
        ChannelInfo channel = PortalSavedData.lookupChannel(level.getServer(), data.uuid(), data.channelName());
        // The projectile takes its side's colour (colourA for type A, colourB for type B) from the
        // channel, so the portal it later places matches the channel.
        PortalInfo info = new PortalInfo(data.uuid(), data.channelName(), isTypeA)
                .setColour(isTypeA ? channel.colourA : channel.colourB);

        level.addFreshEntity(new PortalProjectile(level, shooter, data.width(), data.height(), info,
                RalroNiaConfig.MAX_SHOOT_DISTANCE.get()));
        // Pitch is 1.0 plus the difference of two uniform floats times 0.1, so it stays within 0.9
        // to 1.1 and values near 1.0 are most likely.
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                isTypeA ? ModSounds.FIRE_BLUE.get() : ModSounds.FIRE_RED.get(), shooter.getSoundSource(),
                0.2F, 1.0F + (shooter.getRandom().nextFloat() - shooter.getRandom().nextFloat()) * 0.1F);
    }

    /** Try to place a portal; resizing down to fit if allowed. Returns {@code true} on success. */
    public static boolean spawnPortal(ServerLevel level, BlockPos pos, Direction faceOn, Direction upDir,
                                      PortalInfo info, int width, int height, boolean canResize) {
        // Sizes are clamped to at least 1 wide and 2 high. The loops then try smaller sizes with
        // height outermost, so a 3x4 request tries 3x4, 2x4, 1x4, 3x3 and so on down to 1x2.
        width  = Math.max(1, width);
        height = Math.max(2, height);
        for (int h = height; h >= 2; h--) {
            for (int w = width; w >= 1; w--) {
                BlockPos[] spots = canPlacePortal(level, pos, faceOn, upDir, info, w, h);
                if (spots != null) {
                    // The caller's info gets the master's front position here, before the
                    // placement has succeeded.
                    info.pos = spots[0];
                    // re-firing the same portal refreshes its timer instead of placing a duplicate
                    if (level.getBlockEntity(info.pos) instanceof PortalBlockEntity be) {
                        var existing = be.owned.get(faceOn);
                        // Equality of info includes position, so this matches only a portal of the
                        // same owner, channel and type already at this master. Floor and ceiling
                        // portals must also have the same upDir, because a portal of the same size
                        // can be rotated there.
                        if (existing != null && existing.info.equals(info)
                                && existing.geometry.width() == w && existing.geometry.height() == h
                                && (faceOn.getAxis() != Direction.Axis.Y || existing.geometry.upDir() == upDir)) {
                            existing.time = 0;
                            existing.markChanged(level);
                            Vec3 c = existing.geometry.center();
                            level.playSound(null, c.x, c.y, c.z, ModSounds.PORTAL_FIZZLE.get(),
                                    SoundSource.BLOCKS, 0.4F,
                                    1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.1F);
                            return true;
                        }
                    }
                    // The earlier portal of this same info is removed from the saved data before
                    // the new one is built.
                    PortalSavedData.get(level).removePortal(level, info);

                    PortalGeometry geometry = new PortalGeometry(getCentralPosition(spots), faceOn, upDir, w, h);
                    // The placement stores a copy of info, so later changes to the caller's object
                    // do not alter the stored portal.
                    PortalPlacement placement = new PortalPlacement(geometry, info.copy(), spots);
                    // If create fails, the loop goes on to the next smaller width; canResize only
                    // stops the search when no rectangle is found at all.
                    if (create(level, placement)) return true;
                } else if (!canResize) {
                    return false;
                }
            }
        }
        // Reached when no size down to 1x2 both fits and could be created.
        return false;
    }

    /** Write the portal blocks into the world and register the placement. */
    private static boolean create(ServerLevel level, PortalPlacement placement) {
        Direction face = placement.faceOn();
        BlockPos master = placement.masterPos();
        BlockState portalState = ModRegistry.PORTAL_BLOCK.get().defaultBlockState();

        // remove any existing portal on the same face
        for (BlockPos pos : placement.spots) {
            if (level.getBlockEntity(pos) instanceof PortalBlockEntity be) {
                PortalPlacement other = be.getPlacement(face);
                if (other != null) other.remove(level, null);
            }
        }

        // insert portal blocks; a spot that can't be replaced is "compensated" for
        // (see PortalPlacement.compensated) rather than failing the whole placement
        placement.compensated.clear(); 
        for (BlockPos pos : placement.spots) {
            BlockState st = level.getBlockState(pos);
            // Spots that already hold a portal block are left as they are.
            if (st.is(ModRegistry.PORTAL_BLOCK.get())) continue;
            // UPDATE_CLIENTS sends the change to clients without neighbour updates. Neighbours are
            // updated below, once every spot is linked.
            if (canPlacePortalBlock(st)) level.setBlock(pos, portalState, Block.UPDATE_CLIENTS);
            else if (pos.equals(master))  return false;
            else placement.compensated.add(pos);
        }

        // If the master does not end up with a PortalBlockEntity, nothing is registered and false
        // is returned.
        if (!(level.getBlockEntity(master) instanceof PortalBlockEntity mbe)) return false;
        mbe.addOwned(placement);

        for (BlockPos pos : placement.spots) {
            // The master already owns the placement, and compensated spots have no portal block,
            // so neither of them is linked to the master.
            if (pos.equals(master) || placement.compensated.contains(pos)) continue;
            if (!(level.getBlockEntity(pos) instanceof PortalBlockEntity be)) {
                // couldn't set up this spot -> undo
                placement.setup = true;
                placement.remove(level, null);
                return false;
            }
            be.addSpot(face, master);
        }

        placement.setup = true;
        // Neighbour updates run only now, after the master owns the placement and each spot is
        // linked.
        for (BlockPos pos : placement.spots)
            level.updateNeighborsAt(pos, ModRegistry.PORTAL_BLOCK.get());
        placement.markChanged(level);
        // The saved data is updated last, using the placement's copy of the info.
        PortalSavedData.get(level).updatePortalInfo(level, placement.info, false);
        return true;
    }

    /**
     * A spot can take a portal block if it already is one, is replaceable and holds no fluid, or
     * is air; a replaceable block holding fluid is refused.
     */
    public static boolean canPlacePortalBlock(BlockState st) {
        return st.is(ModRegistry.PORTAL_BLOCK.get()) || (st.canBeReplaced() && st.getFluidState().isEmpty()) || st.isAir();
    }

    /**
     * Returns the centre of the block volume spanned by spots, taking each axis as the midpoint of
     * min and max+1. Spots at x 10 and 11 give (10+11+1)/2 = 11.0, and a single block at y 64
     * gives 64.5. An empty array leaves MAX_VALUE and MIN_VALUE, whose sum plus 1 is 0, so the
     * result is (0,0,0).
     */
    public static Vec3 getCentralPosition(BlockPos[] spots) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : spots) {
            minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
        }
        return new Vec3((minX + maxX + 1) / 2d, (minY + maxY + 1) / 2d, (minZ + maxZ + 1) / 2d);
    }

    /**
     * Search for somewhere a {@code width x height} portal on {@code faceOn} could be placed
     * around {@code pos}. Returns the portal block positions in front of the wall (first entry
     * belongs to the master spot), or {@code null}.
     */
    @Nullable
    public static BlockPos[] canPlacePortal(Level level, BlockPos pos, Direction faceOn, Direction upDir,
                                            PortalInfo info, int width, int height) {
        // The map holds each wall position in a (2*width-1) by (2*height-1) window centred on pos
        // in the wall plane, which covers every rectangle that could contain pos. A null value
        // means not yet checked, and results are cached so overlapping rectangles test each wall
        // block once.
        Map<BlockPos, Boolean> map = new HashMap<>();
        for (int i = -width + 1; i < width; i++) {
            for (int j = -height + 1; j < height; j++) {
                int x = 0, y = 0, z = 0;
                switch (faceOn) {
                    case NORTH, SOUTH -> { x = i; y = j; }
                    case WEST, EAST   -> { z = i; y = j; }
                    // For floors and ceilings the wall plane is horizontal, and upDir decides
                    // whether height runs along z (north/south) or along x (west/east).
                    case UP, DOWN -> {
                        switch (upDir) {
                            case NORTH, SOUTH -> { x = i; z = j; }
                            case WEST, EAST   -> { x = j; z = i; }
                            default -> {}
                        }
                    }
                    default -> {}
                }
                map.put(pos.offset(x, y, z), null);
            }
        }

        // Offsets 0 to max-1 are tried with the middle one first, so for max 3 the order is [1, 0,
        // 2].
        List<Integer> offsets = new ArrayList<>();
        int max = Math.max(width, height);
        for (int k = 0; k < max; k++) offsets.add(k);
        Integer mid = max / 2;
        offsets.remove(mid);
        offsets.add(0, mid);

        for (int offset : offsets) {
            // Each (ox, oy) shifts the candidate rectangle relative to pos. For NORTH/SOUTH it
            // spans x from ox-width+1 to ox and y from -oy to height-1-oy. Shifts past width-1 or
            // height-1 give rectangles that miss pos and never match.
            for (int ox = offset; ox >= 0; ox--) {
                for (int oy = offset; oy >= 0; oy--) {
                    List<BlockPos> spots = new ArrayList<>();
                    for (int i = -width + 1; i <= 0; i++) {
                        for (int j = -height + 1; j <= 0; j++) {
                            int xi = 0, yi = 0, zi = 0, xo = 0, yo = 0, zo = 0;
                            switch (faceOn) {
                                case NORTH, SOUTH -> { xi = i; yi = -j; xo = ox; yo = -oy; }
                                case WEST, EAST   -> { zi = i; yi = -j; zo = ox; yo = -oy; }
                                case UP, DOWN -> {
                                    switch (upDir) {
                                        case NORTH -> { xo = ox; zo = oy; xi = i; zi = j; }
                                        case SOUTH -> { xo = ox; zo = -oy; xi = i; zi = -j; }
                                        case WEST  -> { xo = -oy; zo = ox; xi = -j; zi = i; }
                                        case EAST  -> { xo = oy; zo = ox; xi = j; zi = i; }
                                        default -> {}
                                    }
                                }
                                default -> {}
                            }
                            BlockPos p = pos.offset(xo + xi, yo + yi, zo + zi);
                            // A cell outside the window, like an invalid one, empties spots. For a
                            // rectangle of distinct cells, spots therefore reaches width*height
                            // only when every cell was valid.
                            if (!map.containsKey(p)) { spots.clear(); continue; }
                            Boolean valid = map.get(p);
                            if (valid == null) {
                                valid = isValidSurface(level, p, faceOn, info);
                                map.put(p, valid);
                                // If the wall block at pos itself is unusable, no rectangle can
                                // contain it, so the whole search stops at once.
                                if (pos.equals(p) && !valid) return null;
                            }
                            if (valid) {
                                if (!spots.contains(p)) spots.add(p);
                                // Requiring pos in spots keeps the portal over the block that was
                                // hit.
                                if (spots.size() == width * height && spots.contains(pos)) {
                                    // pick as master the first spot whose front can hold a portal block
                                    BlockPos master = null;
                                    for (BlockPos sp : spots) {
                                        BlockState front = level.getBlockState(sp.relative(faceOn));
                                        if (canPlacePortalBlock(front)) { master = sp; break; }
                                    }
                                    // Even after a fully valid rectangle, if no front position can
                                    // take a portal block, the search ends with null instead of
                                    // trying other rectangles.
                                    if (master == null) return null;
                                    List<BlockPos> ordered = new ArrayList<>();
                                    // Positions are returned as the blocks in front of the wall,
                                    // with the master first; spawnPortal takes spots[0] as the
                                    // portal position.
                                    ordered.add(master.relative(faceOn));
                                    for (BlockPos sp : spots) if (!sp.equals(master)) ordered.add(sp.relative(faceOn));
                                    return ordered.toArray(new BlockPos[0]);
                                }
                            } else {
                                spots.clear();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean isValidSurface(Level level, BlockPos wall, Direction faceOn, PortalInfo info) {
        BlockState wallState = level.getBlockState(wall);
        // A wall block counts only if it is not a portal block itself and its face toward faceOn
        // is sturdy.
        if (wallState.is(ModRegistry.PORTAL_BLOCK.get())) return false;
        if (!wallState.isFaceSturdy(level, wall, faceOn)) return false;
        BlockPos front = wall.relative(faceOn);
        if (level.getBlockEntity(front) instanceof PortalBlockEntity pbe) {
            PortalPlacement existing = pbe.getPlacement(faceOn);
            // When a portal block entity already stands in front, the spot is usable if that face
            // has no master, holds no placement, or holds a portal of the same owner, channel and
            // type.
            return !pbe.masters.containsKey(faceOn) || existing == null || existing.info.isSameType(info);
        }
        // Otherwise the front block must have no collision shape, as air has none.
        return level.getBlockState(front).getCollisionShape(level, front).isEmpty();
    }

    /** Generate the two linked RGB colours (opposite hues) for a channel. */
    public static int[] generateChannelColour(String uuid, String channelName) {
        String s = uuid + "_" + channelName;
        Random rand = new Random();
        // The seed comes from the hashes of uuid_channel and uuid, so the same owner and channel
        // always give the same pair.
        rand.setSeed(Math.abs(s.hashCode() * uuid.hashCode()));
        // colourA starts as a random 24-bit RGB value.
        int colourA = Math.round(0xFFFFFF * rand.nextFloat());
        float[] hsb = new float[3];
        Color.RGBtoHSB(colourA >> 16 & 0xFF, colourA >> 8 & 0xFF, colourA & 0xFF, hsb);
        // Brightness b is remapped to 0.65 + 0.25*b, which lies between 0.65 and 0.9, so b 0.4
        // becomes 0.75.
        hsb[2] = 0.65F + 0.25F * hsb[2];
        colourA = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
        // Adding half a turn to the hue gives the opposite colour; hue 0.7 becomes 1.2, which
        // wraps to 0.2.
        hsb[0] += 0.5F;
        if (hsb[0] > 1) hsb[0] -= 1.0F;
        int colourB = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
        // HSBtoRGB sets the alpha byte to 0xFF, so both results are masked down to 24-bit RGB.
        return new int[]{colourA & 0x00FFFFFF, colourB & 0x00FFFFFF};
    }

    /**
     * Not instantiable; all members are static.
     */
    private PortalHelper() {}
}
