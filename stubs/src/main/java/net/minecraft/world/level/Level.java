// Stand-in for Minecraft 1.21.1's Level (plain host).
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;

/** Blocks in a map (air elsewhere), block entities, entities by id; sounds and particles are recorded. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether");
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    protected long gameTime;
    private final TickRateManager tickRateManager = new TickRateManager();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Particle> particles = new ArrayList<>();

    public record Sound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public record Particle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {}

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String n) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(n)); }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public TickRateManager tickRateManager() { return tickRateManager; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    @Nullable public MinecraftServer getServer() { return null; }
    public abstract ChunkSource getChunkSource();

    /**
     * Build height is fixed at -64 to 319 here for every dimension; the game takes it from the
     * dimension type.
     */
    public boolean isInWorldBounds(BlockPos p) {
        return p.getY() >= -64 && p.getY() < 320 && Math.abs(p.getX()) < 30000000 && Math.abs(p.getZ()) < 30000000;
    }

    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos) && getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public boolean mayInteract(Player player, BlockPos pos) { return isInWorldBounds(pos); }

    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        // Never creates one: a missing block entity gives null, where the game's chunk makes it on
        // demand for a state that has one.
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    /** Server: old block's onRemove; block entity made/dropped; UPDATE_CLIENTS: sendBlockUpdated, UPDATE_NEIGHBORS: neighbours. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Unlike the game, the new state's onPlace, neighbour shape updates and lighting never
        // run, and the UPDATE_CLIENTS flag always reaches sendBlockUpdated.
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(state.getBlock())) removeBlockEntity(pos);
        if (getBlockState(pos) != state) return false;
        if (!state.hasBlockEntity()) removeBlockEntity(pos);
        else if (getBlockEntity(pos) == null) {
            BlockEntity be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            if (be != null) setBlockEntity(be);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        return true;
    }

    public void setBlockEntity(BlockEntity be) {
        if (!getBlockState(be.getBlockPos()).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (!isClientSide) getBlockState(n).handleNeighborChanged(this, n, block, pos, false);
        }
    }

    /**
     * Does nothing here; the game's server level sends the change to players watching the chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = be.getBlockPos();
            BlockState st = getBlockState(pos);
            if (!be.isRemoved() && isLoaded(pos) && st.getBlock() instanceof EntityBlock eb) {
                BlockEntityTicker t = eb.getTicker(this, st, be.getType());
                if (t != null) t.tick(this, pos, st, be);
            }
        }
    }

    public Set<BlockPos> blockPositions() { return new HashSet<>(blocks.keySet()); }

    /**
     * Keyed by int id: an entity with a taken id replaces the old one, and only re-adding the same
     * object gives false, while the game refuses a duplicate UUID.
     */
    public boolean addFreshEntity(Entity e) { return entities.put(e.getId(), e) != e; }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e != null && live(e) ? e : null;
    }

    private boolean live(Entity e) { return !e.isRemoved() && e.level() == this; }

    public List<Entity> getAllEntities() {
        entities.values().removeIf(e -> !live(e));
        return new ArrayList<>(entities.values());
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return getAllEntities().stream().filter(e -> e != except && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch) {
        sounds.add(new Sound(except, x, y, z, s, src, vol, pitch));
    }

    public void playLocalSound(double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch, boolean delay) {
        sounds.add(new Sound(null, x, y, z, s, src, vol, pitch));
    }

    public void addParticle(ParticleOptions o, double x, double y, double z, double xd, double yd, double zd) {
        particles.add(new Particle(o, x, y, z, xd, yd, zd));
    }
}
